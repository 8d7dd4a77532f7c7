/*
 * Builds the deck lists editor's object graph: two interactors, the editor state, the screen
 * state, a controller and two view models, all sharing one editor state and one ColorChooserFlow.
 * The companion manages the scope's lifetime. create restores the scope from given states, while
 * createScope starts fresh. Releasing the scope releases the controller.
 */
package deck.editor.ui

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.ColorInteractor
import app.persistence.shortterm.DeckListInteractor
import com.sydarex.temly.domain.interactor.decklistseditor.EditorStateHolder
import com.sydarex.temly.presentation.screen.decklistseditor.ColorChooserViewModel
import com.sydarex.temly.presentation.screen.decklistseditor.DeckListsEditorViewModel

class DeckListsEditorScope private constructor(
        initialEditorState: EditorStateHolder.EditorState? = null,
        initialScreenState: ColorChooserFlow? = null
) {

    companion object Factory : ScopeHolder<DeckListsEditorScope>() {

        fun create(
                deckListsEditorState: EditorStateHolder.EditorState,
                screenState: ColorChooserFlow
        ): DeckListsEditorScope =
                DeckListsEditorScope(deckListsEditorState, screenState)

        override fun createScope(): DeckListsEditorScope = DeckListsEditorScope()

        /**
         * Releasing the scope releases its controller.
         */
        override fun onScopeReleased(diScope: DeckListsEditorScope) {
            diScope.scopeComponent.release()
        }
    }

    private val deckListInteractor = DeckListInteractor(
            AppContainer.getInstance().json,
            AppContainer.getInstance().database,
            AppContainer.getInstance().globalState
    )

    /**
     * Initializers run in declaration order, so deckListInteractor must exist before a fresh
     * editor state is created here.
     */
    private val editorState = initialEditorState ?: deckListInteractor.createEditorState()

    /**
     * ColorInteractor reads from the editor state's data source, so it must stay declared after
     * editorState.
     */
    val colorInteractor = ColorInteractor(
            AppContainer.getInstance().json,
            AppContainer.getInstance().database,
            editorState.dataSource()
    )

    /**
     * Without a given screen state, a fresh one comes from colorInteractor, which must therefore
     * be initialized first.
     */
    private val screenState = initialScreenState ?: colorInteractor.createScreenState()

    private val editorStateHolder = EditorStateHolder(editorState, AppContainer.getInstance().globalState)

    val scopeComponent = DeckListsController(
            editorStateHolder,
            screenState,
            AppContainer.getInstance().navigator,
            AppContainer.getInstance().bootstrapper,
            deckListInteractor,
            colorInteractor
    )

    /**
     * The controller and both view models share the same editorState and screenState instances.
     */
    val deckListsViewModel = DeckListsEditorViewModel(editorState, screenState)

    val colorChooserViewModel = ColorChooserViewModel(screenState)
}
