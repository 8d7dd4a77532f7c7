/*
 * Chooses the home screen's selection label. A deck selection takes precedence over selected
 * cards, and null means no label applies.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.domain.model.cards.EditableCard
import app.deck.selection.DeckSelectionState

suspend fun SelectionLabelResolver(
    deckSelection: DeckSelection?,
    selectedCards: Collection<EditableCard>
): DeckSelectionState? {
    // An active deck selection decides the label on its own, even when it yields none.
    return if (deckSelection != null) {
        if (deckSelection.decks.isNotEmpty()) {
            // The deck count wins whatever the purpose; for example, three decks give
            // NumberOfSelectedDecks(3).
            DeckSelectionState.NumberOfSelectedDecks(deckSelection.decks.size)
        } else if (deckSelection.purpose == DeckSelection.Purpose.ForAutoplay) {
            DeckSelectionState.NoDecksSelected
        } else if (deckSelection.purpose == DeckSelection.Purpose.ForExercise) {
            // An empty exercise selection reads as all decks; an empty selection with any other
            // purpose falls to null.
            DeckSelectionState.AllDecksSelected
        } else {
            null
        }
    } else if (selectedCards.isNotEmpty()) {
        // For example, two selected cards with no deck selection give NumberOfSelectedCards(2).
        DeckSelectionState.NumberOfSelectedCards(selectedCards.size)
    } else {
        null
    }
}
