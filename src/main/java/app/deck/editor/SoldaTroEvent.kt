/*
 * User actions from the deck list, handled by SoldaTroViewModel.handleEvent.
 */
package app.deck.editor

sealed class SoldaTroEvent {

    class CardClicked(val cardId: Long) : SoldaTroEvent()

    class CardLongClicked(val cardId: Long) : SoldaTroEvent()

    object SearchClicked : SoldaTroEvent()

    object ExportClicked : SoldaTroEvent()
}
