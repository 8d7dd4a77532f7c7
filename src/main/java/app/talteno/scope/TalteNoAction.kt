/*
 * A sealed set of user events for the deck chooser: cancel, dismiss, confirm, deck and deck-list
 * picks, search and sorting changes, and creating a deck by name, so handlers can match all of
 * them with an exhaustive when.
 */
package app.talteno.scope

import com.sydarex.temly.presentation.screen.home.DeckSorting

sealed class TalteNoAction {
    object Cancel : TalteNoAction()
    object Dismiss : TalteNoAction()
    class DeckSelected(val deckId: Long) : TalteNoAction()
    class DeckListSelected(val deckListId: Long?) : TalteNoAction()
    object Confirm : TalteNoAction()
    class SearchTextChanged(val searchText: String) : TalteNoAction()
    class SortingChanged(val criterion: DeckSorting.Criterion) : TalteNoAction()
    object CreateDeck : TalteNoAction()
    class NewDeck(val deckName: String) : TalteNoAction()
}
