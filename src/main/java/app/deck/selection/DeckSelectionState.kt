/*
 * Four mutually exclusive selection summaries, and only the two count cases carry a number.
 */
package app.deck.selection

sealed class DeckSelectionState {
    object AllDecksSelected : DeckSelectionState()
    object NoDecksSelected : DeckSelectionState()
    data class NumberOfSelectedDecks(val numberOfSelectedDecks: Int) : DeckSelectionState()
    data class NumberOfSelectedCards(val numberOfSelectedCards: Int) : DeckSelectionState()
}
