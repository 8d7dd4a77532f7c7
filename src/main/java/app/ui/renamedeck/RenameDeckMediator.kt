/*
 * Handles rename-dialog events against the shared dialog state. Text edits overwrite the stored
 * name, and Submit acts according to the dialog's purpose. Most purposes validate the name, then
 * notify another scope or publish an update, and then close the dialog. Delete instead builds a
 * deck session from the name, emits a SetDeckName effect and pushes a new screen. A rejected name
 * or a null session leaves the dialog open with no effect.
 */
package app.ui.renamedeck

import app.ralretec.scope.RalreTecScope
import app.cards.GlobalState
import app.selrivan.SelriVanScope
import app.selrivan.state.ImportChoice
import app.core.base.Action
import app.core.base.Navigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.list.DeckListUtils
import app.deck.selection.AppServices
import app.deck.session.DeckSessionFactory
import app.deck.validation.DeckNameValidator
import app.talteno.scope.TalteNoAction
import app.talteno.scope.TalteNoScope
import com.sydarex.temly.domain.entity.NameCheckResult

class RenameDeckMediator(
    private val dialogState: RenameDeckDialogState,
    private val globalState: GlobalState,
    private val navigator: Navigator,
    private val longTermStateSaver: Action,
    private val dialogStateProvider: StateHolder<RenameDeckDialogState>
): BaseStore<RenameDeckEvent, RenameDeckMediator.DialogEffect>() {

    sealed class DialogEffect {

        class SetDeckName(val deckName: String): DialogEffect()
    }

    /**
     * On activation, runs the long-term saver and then stores the current dialog state through the
     * provider.
     */
    override fun onActive () {
        longTermStateSaver.execute()
        dialogStateProvider.setState(dialogState)
    }

    override fun handleEvent (event: RenameDeckEvent) {
        when (event) {

            is RenameDeckEvent.TextChanged -> {
                // This overwrites rather than appends, since the event holds the whole text.
                dialogState.typedDeckName = event.text
            }
            RenameDeckEvent.Submit -> {
                val typedDeckName = dialogState.typedDeckName
                when (val purpose = dialogState.purpose) {

                    is RenameDeckPurpose.ExistingDeck -> {

                        // ExistingDeck and DeckCopy use validate against the target deck. NewDeck
                        // and Default use check and accept only NameCheckResult.Ok.
                        if (DeckNameValidator.validate(typedDeckName, purpose.deck, globalState)) {

                            navigator.close()
                        }
                    }
                    is RenameDeckPurpose.DeckCopy -> {

                        if (DeckNameValidator.validate(typedDeckName, purpose.deck, globalState)) {

                            // Only the copy case publishes a deck-list update before closing.
                            AppServices.requireScope().deckListUpdates.publish(Unit)

                            navigator.close()
                        }
                    }
                    is RenameDeckPurpose.NewDeck -> {

                        if (DeckNameValidator.check(typedDeckName, globalState) == NameCheckResult.Ok) {

                            SelriVanScope.requireScope()
                                .importViewModel.postEvent(ImportChoice.DeckNamed(dialogState.typedDeckName))

                            navigator.close()
                        }
                    }
                    is RenameDeckPurpose.Delete -> {

                        // The session is built from the typed name; a null session ends this
                        // branch silently.
                        val deck = DeckSessionFactory.create(typedDeckName, globalState)

                        if (deck != null) {
                            sendCommand(DialogEffect.SetDeckName(deck.deck.name))

                            // Attaches the deck's owner id to the current group only when a group
                            // is selected.
                            AppServices.requireScope().deckSelection.currentGroup?.let {
                                DeckListUtils.attachToDeck(it, listOf(deck.deck.ownerId))
                            }

                            // Unlike the other branches, this one pushes a screen and never calls
                            // close.
                            navigator.push { RalreTecScope.create(deck) }
                        }
                    }
                    is RenameDeckPurpose.Default -> {

                        if (DeckNameValidator.check(typedDeckName, globalState) == NameCheckResult.Ok) {

                            TalteNoScope.requireScope()
                                .presenter.postEvent(TalteNoAction.NewDeck(dialogState.typedDeckName))

                            navigator.close()
                        }
                    }
                }
            }
        }
    }
}
