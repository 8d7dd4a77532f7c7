/*
 * Screen states as a sealed hierarchy: singleton objects for states without data, and classes for
 * states that carry a grade or an AbstractDeck.
 */
package app.soldatro.tabs

import app.cards.AbstractDeck

sealed class UiState {

    object Empty : UiState()
    object Loading : UiState()
    object Success : UiState()
    object Start : UiState()
    object Idle: UiState()

    object Paused : UiState()
    object Finished : UiState()
    object Error: UiState()
    object Hidden: UiState()
    class Graded(val grade: Int): UiState()

    class DeckSelected(val abstractDeck: AbstractDeck): UiState()
    class DeckReview(val abstractDeck: AbstractDeck): UiState()
    object Review: UiState()
    object Summary: UiState()
    object Dismissed: UiState()
}
