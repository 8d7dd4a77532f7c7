/*
 * Plans reviews over the decks in globalState, narrowed to the given deck ids. hasCardsAbove and
 * buildSession look at cards passing CardUtils.isDue with no extra card filter. nextReviewTime
 * works instead from each unlearned card's last test time and the deck's interval scheme.
 * buildSession orders each deck's due cards by lap and merges the per-deck groups with
 * CardUtils.shuffleMerge. It then trims the result to cardCount and builds one ExerciseCard per
 * card in createFlow.
 */
package app.quiz.hint

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.cards.schedule.CardUtils
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import com.soywiz.klock.DateTime
import kotlin.random.Random

class ReviewPlanner(private val globalState: GlobalState) {

    /**
     * Stops as soon as the count passes n, so with n = 2 it returns true at the third due card.
     * Decks are walked from globalState, so a repeated id in deckIds still counts that deck once.
     */
    fun hasCardsAbove(n: Int, deckIds: List<Long>): Boolean {
        var count = 0
        for (deck in globalState.decks) {
            if (deck.id !in deckIds) continue
            for (card in deck.cards) {
                if (CardUtils.isDue(card, deck.settings.intervalScheme)) {
                    count++
                    if (count > n) return true
                }
            }
        }
        return false
    }

    fun nextReviewTime(deckIds: List<Long>): DateTime? {
        var earliest: DateTime? = null
        for (deck in globalState.decks) {
            if (deck.id !in deckIds) continue
            if (deck.cards.none { !it.isLearned }) continue
            // A deck with no interval scheme, or an unlearned card that was never tested, makes
            // the review due now. The method returns at once, without checking the remaining
            // decks.
            val intervals = deck.settings.intervalScheme?.intervals ?: return DateTime.now()
            for (card in deck.cards) {
                if (card.isLearned) continue
                val last = card.lastTestedAt ?: return DateTime.now()
                // Without an interval for the card's grade, the highest-grade interval applies
                val interval = intervals.find { it.grade == card.grade }
                    ?: intervals.maxByOrNull { it.grade }!!
                // For example, a card last tested at 10:00 with a 2 h interval gives 12:00.
                // earliest keeps the smallest such time and stays null if no card reaches here.
                val next = last + interval.value
                if (earliest == null || next < earliest) earliest = next
            }
        }
        return earliest
    }

    fun buildSession(deckIds: List<Long>, cardCount: Int? = null): Exercise.ExerciseState {
        // The kept decks follow globalState order, not the order of deckIds.
        val decks = globalState.decks.filter { it.id in deckIds }

        val buckets = decks.map { deck ->
            val filtered = deck.cards.filter { CardUtils.isDue(it, deck.settings.intervalScheme) }
            val ordered = if (deck.settings.randomOrder) filtered.shuffled() else filtered
            // sortedBy is stable, so cards with equal position keep the shuffled or original
            // order.
            val sorted = ordered.sortedBy { it.lap }
            sorted.map { createFlow(it, deck) }
        }
        val shuffled = CardUtils.shuffleMerge(buckets)
        // null keeps every card and 0 yields an empty session; a negative cardCount makes take
        // throw.
        val limited = if (cardCount != null) shuffled.take(cardCount) else shuffled

        VariantPicker.clearCache()
        return Exercise.ExerciseState(limited)
    }

    private fun createFlow(card: Card, deck: Deck): ExerciseCard {
        val inverted = when (deck.settings.cardInversion) {
            CardInversion.Off -> false
            CardInversion.On -> true
            // Odd laps are inverted, so lap 3 is inverted and lap 4 is not.
            CardInversion.EveryOtherLap -> card.lap % 2 == 1
            CardInversion.Randomly -> Random.nextBoolean()
        }
        // isZennoNoEnabled zeroes the timer and turns Quiz and Entry cards into ManualCard.
        val locked = globalState.isZennoNoEnabled
        val base = ExerciseCard.Base(
            startTimeMillis = CardUtils.nowMillis(),
            card = card,
            deck = deck,
            isInverted = inverted,
            isQuestionDisplayed = deck.settings.isQuestionDisplayed,
            timeLeft = if (locked) 0 else deck.settings.timeForAnswer,
            initialGrade = card.grade,
            isReAnswer = false,
        )
        return when (deck.settings.testingMethod) {
            TestingMethod.Off -> OffCard(base)
            TestingMethod.Manual -> ManualCard(base)
            TestingMethod.Quiz -> if (locked) ManualCard(base)
            else CardFlow(base, VariantPicker.pickVariants(card, deck, inverted, useCache = true))
            TestingMethod.Entry -> if (locked) ManualCard(base) else EntryFlow(base)
        }
    }
}
