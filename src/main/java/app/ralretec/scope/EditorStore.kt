package app.ralretec.scope

import app.cards.GlobalState
import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.ralretec.RalreTec
import app.talteno.scope.TalteNoScope
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState

/**
 * Handles the cards editor actions. Saving writes the edits into the decks' cards, and the long-term
 * saver then stores them.
 */
class EditorStore(
    private val ralreTec: RalreTec,
    private val navigator: HelpNavigator,
    private val globalState: GlobalState,
    private val longTermStateSaver: Action,
    private val ralreTecProvider: StateHolder<RalreTec>,
) : BaseStore<RalreTecAction, EditorStore.Command>() {

    sealed class Command {
        /** Unsaved edits: the screen asks whether to save them (QuitRalreTecDialog). */
        object AskToQuit : Command()
    }

    override fun onActive() {
        longTermStateSaver.execute()
        ralreTecProvider.setState(ralreTec)
    }

    override fun handleEvent(event: RalreTecAction) {
        when (event) {
            is RalreTecAction.SelectPosition -> ralreTec.config.currentPosition = event.position
            is RalreTecAction.SetGrade -> ralreTec.currentCard?.grade = event.grade
            is RalreTecAction.SetLearned -> ralreTec.currentCard?.isLearned = event.isLearned
            // Save in the quit sheet
            RalreTecAction.Refresh -> {
                ralreTec.save()
                longTermStateSaver.execute()
                navigator.close()
            }
            // Quit without saving
            RalreTecAction.Retry -> navigator.close()
            RalreTecAction.Back -> if (ralreTec.hasUnsavedChanges) sendCommand(Command.AskToQuit) else navigator.close()
            // The chosen deck comes back outside postEvent, so the session is kept here.
            RalreTecAction.MoveCard -> TalteNoScope.chooseDeck(TalteNoScreenState.Purpose.ToMoveCard, navigator, scope) {
                ralreTec.takeOutCurrentCard(it)
                onActive()
            }
            RalreTecAction.CopyCard -> TalteNoScope.chooseDeck(TalteNoScreenState.Purpose.ToCopyCard, navigator, scope) {
                ralreTec.copyCurrentCard(it)
                onActive()
            }
            RalreTecAction.RemoveCard -> ralreTec.takeOutCurrentCard(null)
        }
    }
}
