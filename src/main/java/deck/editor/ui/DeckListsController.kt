/*
 * Store for the deck lists editor. It applies each EditorAction to the EditorStateHolder or to the
 * color chooser state, reports rejected names as NameRejected commands, and goes back on save or
 * back. When it becomes active, it hands both states to the deck list and color interactors and
 * runs the long-term saver.
 */
package deck.editor.ui

import app.core.base.Action
import app.core.base.HelpNavigator
import app.core.presenter.BaseStore
import app.persistence.shortterm.ColorInteractor
import app.persistence.shortterm.DeckListInteractor
import com.sydarex.temly.domain.entity.NameCheckResult
import com.sydarex.temly.domain.interactor.decklistseditor.EditorStateHolder

/**
 * Handles the deck lists editor's actions; a name that fails the check is reported as a command.
 */
class DeckListsController(
    private val editorStateHolder: EditorStateHolder,
    private val screenState: ColorChooserFlow,
    private val navigator: HelpNavigator,
    private val longTermStateSaver: Action,
    private val deckListInteractor: DeckListInteractor,
    private val colorInteractor: ColorInteractor
) : BaseStore<EditorAction, DeckListsController.Command>() {

    sealed class Command {
        class NameRejected(val result: NameCheckResult) : Command()
    }

    override fun handleEvent(event: EditorAction) {
        when (event) {
            is EditorAction.NameInput -> editorStateHolder.newDeckList.name = event.name
            // Ok sends nothing; any other NameCheckResult from create or rename is sent back as
            // NameRejected carrying that result.
            EditorAction.Create -> reportRejected(editorStateHolder.create())
            is EditorAction.DeckListRenamed -> reportRejected(editorStateHolder.rename(event.deckListId, event.name))
            is EditorAction.DeckListSelected ->
                screenState.editableDeckListForColorChooser = editorStateHolder.find(event.deckListId)
            is EditorAction.ColorSelected -> screenState.editableDeckListForColorChooser?.color = event.color
            // Clearing the editable list ends color choosing, so a ColorSelected after this
            // changes nothing.
            EditorAction.Dismiss -> screenState.editableDeckListForColorChooser = null
            is EditorAction.DeckListDeleted -> editorStateHolder.remove(event.deckListId)
            // The editor is saved before going back; Back alone leaves without saving.
            EditorAction.Save -> {
                editorStateHolder.save()
                navigator.goBack()
            }
            EditorAction.Back -> navigator.goBack()
        }
    }

    private fun reportRejected(result: NameCheckResult) {
        if (result != NameCheckResult.Ok) sendCommand(Command.NameRejected(result))
    }

    /**
     * The interactors get their states before the saver runs.
     */
    override fun onActive() {
        deckListInteractor.setState(editorStateHolder.editorState)
        colorInteractor.setState(screenState)
        longTermStateSaver.execute()
    }

    /**
     * Lets an owner dispose the store from outside.
     */
    fun release() = dispose()
}
