/*
 * Exposes the card inversion screen's tip and the card inversion of the deck's current exercise
 * preference as flows; flatMapLatest drops the old preference's inversion flow whenever the
 * preference changes.
 */
package com.sydarex.temly.presentation.screen.cardinversion

import com.sydarex.temly.domain.entity.CardInversion
import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import app.deck.settings.DeckSettings
import app.ui.cardinversion.CardInversionState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Keeps no state of its own: both flows are built once, at construction, from the two injected
 * states.
 */
class CardInversionViewModel(
    deckSettingsState: DeckSettings.State,
    screenState: CardInversionState,
) {
    /**
     * Typed nullable, so collectors must handle a missing tip.
     */
    val tipFlow: Flow<Tip?> = screenState.flowOf(CardInversionState::tip)

    // Follows the current exercise preference and switches to its card inversion flow
    val cardInversionFlow: Flow<CardInversion> = deckSettingsState.deck
        .flowOfProperty(Deck::exercisePreference)
        .flatMapLatest { exercisePreference -> exercisePreference.flowOfProperty(ExercisePreference::cardInversion) }
}
