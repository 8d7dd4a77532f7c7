package app.talteno.scope

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.cards.schedule.CardUtils.generateId
import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.selection.CardTransferPlan
import app.diff.asReadOnly
import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState

/**
 * Handles the deck chooser's actions. The chosen deck is handed on through a command, together
 * with the purpose the chooser was opened for.
 */
class TalteNoPresenter(
    private val cardTransferPlan: CardTransferPlan,
    private val screenState: TalteNoScreenState,
    private val globalState: GlobalState,
    private val navigator: Navigator,
    private val bootstrapper: Action,
    private val stateStore: StateHolder<TalteNoScreenState>,
) : BaseStore<TalteNoAction, TalteNoPresenter.Command>() {

    sealed class Command {
        /**
         * The chooser's screen opens the deck name dialog, which posts NewDeck back.
         */
        object AskNewDeckName : Command()

        class DeckChosen(val deck: Deck, val purpose: TalteNoScreenState.Purpose) : Command()
    }

    /**
     * Long-term changes are written first, then the screen state is kept for a later restore.
     */
    override fun onActive() {
        bootstrapper.execute()
        stateStore.setState(screenState)
    }

    override fun handleEvent(event: TalteNoAction) {
        when (event) {
            TalteNoAction.Cancel -> navigator.close()
            TalteNoAction.Dismiss -> TalteNoScope.clear()
            is TalteNoAction.DeckSelected -> {
                screenState.selectedDeckId = event.deckId
            }
            is TalteNoAction.DeckListSelected -> {
                // A null id, or one of a removed deck list, shows all decks.
                cardTransferPlan.deckList = globalState.deckLists.find { it.id == event.deckListId }
            }
            TalteNoAction.Confirm -> {
                // Nothing happens until a deck is chosen.
                val deck = globalState.decks.find { it.id == screenState.selectedDeckId } ?: return
                sendCommand(Command.DeckChosen(deck, screenState.purpose))
                navigator.close()
            }
            is TalteNoAction.SearchTextChanged -> {
                screenState.searchText = event.searchText
            }
            is TalteNoAction.SortingChanged -> {
                cardTransferPlan.deckSorting = changeSorting(cardTransferPlan.deckSorting, event.criterion)
            }
            TalteNoAction.CreateDeck -> sendCommand(Command.AskNewDeckName)
            is TalteNoAction.NewDeck -> {
                // The name was checked by the deck name dialog. The new deck becomes the chosen one.
                val deck = Deck(generateId(), event.deckName, emptyList<Card>().asReadOnly())
                globalState.decks = (globalState.decks + deck).asReadOnly()
                screenState.selectedDeckId = deck.id
            }
        }
    }

    fun release() = dispose()

    companion object {
        /**
         * Choosing the current criterion again reverses the direction; another criterion starts
         * ascending.
         */
        fun changeSorting(sorting: DeckSorting, criterion: DeckSorting.Criterion): DeckSorting =
            if (sorting.criterion == criterion) {
                val direction = if (sorting.direction == DeckSorting.Direction.Asc) {
                    DeckSorting.Direction.Desc
                } else {
                    DeckSorting.Direction.Asc
                }
                sorting.copy(direction = direction)
            } else {
                sorting.copy(criterion = criterion, direction = DeckSorting.Direction.Asc)
            }
    }
}
