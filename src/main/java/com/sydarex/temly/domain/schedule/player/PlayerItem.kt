package com.sydarex.temly.domain.schedule.player

import app.cards.Card
import app.cards.Deck
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.entity.CardInversion
import kotlin.random.Random
import kotlin.reflect.KProperty1

/**
 * One card in the player's queue, with the deck whose settings decide how it is spoken.
 * An inverted item speaks and shows the card's answer as its question, and the question as its answer.
 */
class PlayerItem(
    val card: Card,
    val deck: Deck,
    isInverted: Boolean = isInvertedOnLap(deck, 0),
    isQuestionDisplayed: Boolean = deck.settings.isQuestionDisplayed,
    isAnswerDisplayed: Boolean = false,
) : FlowMaker<PlayerItem>() {

    var isInverted by initially(isInverted)

    var isQuestionDisplayed by initially(isQuestionDisplayed)

    var isAnswerDisplayed by initially(isAnswerDisplayed)

    fun card(): Card = card

    // The card's own flows (learned, grade) and the deck's (its settings).
    val stateFlows: Card get() = card

    val preferenceFlows: Deck get() = deck

    fun cardState(): Card = card

    fun observableCard(): Card = card

    fun <PropertyValue> getFlow(property: KProperty1<PlayerItem, PropertyValue>) = flowOf(property)

    companion object {
        /**
         * Laps count from 0; with EveryOtherLap the second, fourth, ... laps are inverted.
         */
        fun isInvertedOnLap(deck: Deck, lap: Int): Boolean = when (deck.settings.cardInversion) {
            CardInversion.Off -> false
            CardInversion.On -> true
            CardInversion.Randomly -> Random.nextBoolean()
            CardInversion.EveryOtherLap -> lap % 2 == 1
        }
    }
}
