/*
 * Turns the home screen's deck selection and the global deck data into flows for a
 * selection-options view. The count and both pinned flags are mapped from one combined list of
 * matched decks, while deck-list names come from a separate combine. Each combine emits once both
 * sources have a value, and again whenever either changes.
 */
package com.sydarex.temly.presentation.screen.home.deckselectionoptions

import app.diff.share
import app.cards.Deck
import app.cards.GlobalState
import app.deck.selection.HomeScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class DeckSelectionOptionsViewModel(
    screenState: HomeScreenState,
    globalState: GlobalState
) {
    // Decks whose ids are part of the current selection; empty while nothing is selected.
    private val filteredDecks: Flow<List<Deck>> = combine(
        screenState.select(HomeScreenState::deckSelection),
        globalState.observe(GlobalState::decks)
    ) { deckSelection, allDecks ->
        if (deckSelection == null) {
            emptyList()
        } else {
            // Matches on ownerId, so selected ids {3} keep every deck whose ownerId is 3.
            allDecks.filter { deck -> deckSelection.deckIds.contains(deck.ownerId) }
        }
    }.share()

    val selectedDeckCount: Flow<Int> = filteredDecks.map { it.size }

    /**
     * With no selection both flags are false, because any on an empty list is false.
     */
    val hasUnselectedDeck: Flow<Boolean> = filteredDecks.map { decks ->
        decks.any { !it.isPinned }
    }
    val hasSelectedDeck: Flow<Boolean> = filteredDecks.map { decks ->
        decks.any { it.isPinned }
    }

    // Names of the deck lists that contain at least one selected deck.
    val selectedDeckNames: Flow<List<String>> = combine(
        screenState.select(HomeScreenState::deckSelection),
        globalState.observe(GlobalState::deckLists)
    ) { deckSelection, deckLists ->
        deckSelection?.deckIds?.let { ids ->
            deckLists.mapNotNull { deck ->
                if (ids.any { id -> deck.deckIds.contains(id) }) deck.name else null
            }
        } ?: emptyList()
    }
}
