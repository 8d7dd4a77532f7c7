/*
 * Exposes the two flows the testing method screen observes: the tip from its screen state and the
 * deck's current testing method.
 */
package com.sydarex.temly.presentation.screen.testingmethod

import app.cards.Card2
import app.cards.Deck
import app.deck.settings.DeckSettings
import app.presentation.testingmethod.TipFlowState
import com.sydarex.temly.domain.entity.TestingMethod
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

@OptIn(ExperimentalCoroutinesApi::class)
class TestingMethodViewModel(
    deckSettingsState: DeckSettings.State,
    screenState: TipFlowState,
) {
    val tip: Flow<Tip?> = screenState.flowOf(TipFlowState::tip)

    /**
     * flatMapLatest switches to the new preference's flow whenever the deck gets a new
     * exercisePreference, so only the current preference's testingMethod is emitted.
     */
    val testingMethod: Flow<TestingMethod> = deckSettingsState.deck
        .flowOfProperty(Deck::exercisePreference)
        .flatMapLatest { it.flowOfProperty(Card2::testingMethod) }
}
