/*
 * Lists the user actions a search results screen can raise: navigation, card clicks and long
 * clicks, deck and grade filters, query edits, selection changes, and actions such as delete,
 * export, move, copy and the learned marks. Events that carry data are classes; the rest are
 * singleton objects.
 */
package app.search.results

import app.cards.AbstractDeck

sealed class SearchEvent {
    object Back : SearchEvent()
    class CardClicked(val cardId: Long) : SearchEvent()
    class CardLongClicked(val cardId: Long) : SearchEvent()
    object Cancel : SearchEvent()
    object Export : SearchEvent()
    object Dismiss : SearchEvent()
    class DeckDeselected(val abstractDeck: AbstractDeck) : SearchEvent()
    class DeckSelected(val abstractDeck: AbstractDeck) : SearchEvent()
    class GradeFilter(val grade: Int) : SearchEvent()
    object SelectAll : SearchEvent()
    object Refresh : SearchEvent()
    object Retry : SearchEvent()
    object Delete : SearchEvent()
    object DeselectAll : SearchEvent()
    class QueryChanged(val text: String) : SearchEvent()
    object ClearQuery : SearchEvent()
    object Invert : SearchEvent()
    object MarkAsLearned : SearchEvent()
    object MarkAsUnlearned : SearchEvent()
    object MoveCards : SearchEvent()
    object CopyCards : SearchEvent()
}
