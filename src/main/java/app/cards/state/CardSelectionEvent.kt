/*
 * Events that change which cards are selected, one card at a time or all of them.
 */
package app.cards.state

sealed class CardSelectionEvent {
    class SelectCard(val selection: String): CardSelectionEvent()
    class ToggleSelection(val selection: String): CardSelectionEvent()
    object SelectAll: CardSelectionEvent()
    object ClearSelection: CardSelectionEvent()
}
