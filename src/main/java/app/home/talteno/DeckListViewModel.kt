/*
 * Derives, from home-screen and global state, the purpose the choose-deck-list dialog is opened
 * for and the deck lists it should show. deckListsFlow recomputes whenever the deck selection, the
 * option-menu deck, the global deck lists or the purpose changes, then reads current values from
 * the state objects. The ids to check come from the selection first, otherwise from the
 * option-menu deck's ownerId. With neither, or with no purpose, the result is empty. Otherwise
 * lists are filtered by purpose, sorted by name and mapped to SelectableDeckList, marking the one
 * whose ownerId matches CardTransferPlan's deckList.
 */
package app.home.talteno

import app.cards.DeckList
import app.cards.GlobalState
import app.deck.selection.CardTransferPlan
import app.deck.selection.HomeScreenState
import app.deck.selection.SelectableDeckList
import com.sydarex.temly.presentation.screen.home.ChooseDeckListDialogPurpose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class DeckListViewModel(
    homeScreenState: HomeScreenState,
    private val globalState: GlobalState,
    private val deckReviewPreference: CardTransferPlan,
) {
    val purposeFlow: Flow<ChooseDeckListDialogPurpose?> = homeScreenState
        .flowOfProperty(HomeScreenState::chooseDeckListDialogPurpose)

    // the other flows only trigger recomputation; their current values are read from the states
    val deckListsFlow: Flow<List<SelectableDeckList>> = combine(
        homeScreenState
            .flowOfProperty(HomeScreenState::deckSelection),

        homeScreenState
            .flowOfProperty(HomeScreenState::deckForDeckOptionMenu),

        globalState
            .flowOfProperty(GlobalState::deckLists),

        purposeFlow,
    ) { _, _, _, purpose ->
        val deckIdsToCheck = homeScreenState.deckSelection?.deckIds
            ?: homeScreenState.deckForDeckOptionMenu
                ?.let { listOf(it.ownerId) }
            ?: return@combine emptyList()

        // The purpose check comes after the id lookup, but either missing value gives an empty
        // list.
        if (purpose == null) return@combine emptyList<SelectableDeckList>()

        // convert condition into predicate before filtering
        val deckListSelectCondition: (DeckList) -> Boolean = when (purpose) {
            // Adding keeps a list that lacks at least one checked id. With ids [1, 2], a list
            // holding [1] is kept and one holding [1, 2] is dropped. An empty id list keeps
            // nothing.
            ChooseDeckListDialogPurpose.ToAddDeckToDeckList -> { deckList ->
                sequence { deckIdsToCheck.forEach { yield(deckList.deckIds.contains(it)) } }
                    .any { it == false }
            }

            // Removing keeps a list that holds at least one checked id. With ids [1, 2], a list
            // holding [3] is dropped. An empty id list keeps nothing here either.
            ChooseDeckListDialogPurpose.ToRemoveDeckFromDeckList -> { deckList ->
                sequence { deckIdsToCheck.forEach { yield(deckList.deckIds.contains(it)) } }
                    .any { it == true }
            }
        }

        // Sorting uses the natural ordering of name after filtering.
        val sortedDeckLists = globalState.deckLists
            .filter(deckListSelectCondition)
            .sortedWith(compareBy { it.name })
        // isSelected below is true only when this plan has a deckList and its ownerId equals the
        // entry's ownerId.
        val targetDeck = deckReviewPreference.deckList
        sortedDeckLists
            .map { deckList ->
                SelectableDeckList(
                    id = deckList.ownerId,
                    name = deckList.name,
                    color = deckList.color,
                    size = deckList.deckIds.size,
                    isSelected = targetDeck != null && deckList.ownerId == targetDeck.ownerId
                )
            }
    }
}
