/*
 * Exposes one Flow per deck setting, each built on the flow of the deck's exercisePreference. When
 * the deck moves to another Card2, flatMapLatest drops the old Card2's property flow and follows
 * the new one. Settings kept in their own objects switch a second time, onto that object's flow(),
 * so they emit on changes inside it too.
 */
package com.sydarex.temly.presentation.screen.soldatro.decksettings

import app.cards.Card2
import app.cards.CardSettings
import app.cards.Deck
import app.cards.GradeSettings
import app.cards.IntervalSchedule
import app.cards.PronunciationSchedule
import app.deck.settings.DeckSettings
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * The current value of each setting of the deck, following the deck to another preset. The
 * settings held in their own objects also follow changes inside those objects.
 */
class DeckSettingsViewModel(private val deckSettingsState: DeckSettings.State) {

    /**
     * Emits the Card2 the deck currently uses as its exercise preference.
     */
    private val preference: Flow<Card2> = deckSettingsState.deck.flowOfProperty(Deck::exercisePreference)

    /**
     * Each setting is read from the latest Card2 only; emissions of a replaced Card2 are cancelled
     * with it.
     */
    private fun <T> setting(property: (Card2) -> Flow<T>): Flow<T> = preference.flatMapLatest(property)

    fun randomOrder(): Flow<Boolean> = setting { it.flowOfProperty(Card2::randomOrder) }

    fun pronunciation(): Flow<CardSettings> =
        setting { it.flowOfProperty(Card2::pronunciation) }.flatMapLatest { it.flow() }

    fun cardInversion(): Flow<CardInversion> = setting { it.flowOfProperty(Card2::cardInversion) }

    fun questionDisplay(): Flow<Boolean> = setting { it.flowOfProperty(Card2::isQuestionDisplayed) }

    fun testingMethod(): Flow<TestingMethod> = setting { it.flowOfProperty(Card2::testingMethod) }

    /**
     * The interval scheme can be absent; then the flow emits a single null instead of following an
     * object.
     */
    fun intervals(): Flow<IntervalSchedule?> =
        setting { it.flowOfProperty(Card2::intervalScheme) }.flatMapLatest { it?.flow() ?: flowOf(null) }

    fun grading(): Flow<GradeSettings> =
        setting { it.flowOfProperty(Card2::grading) }.flatMapLatest { it.flow() }

    fun motivationalTimer(): Flow<Int> = setting { it.flowOfProperty(Card2::timeForAnswer) }

    fun pronunciationPlan(): Flow<PronunciationSchedule> =
        setting { it.flowOfProperty(Card2::pronunciationPlan) }.flatMapLatest { it.flow() }
}
