package app.soldatro.tabs

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.core.base.StateHolder
import app.persistence.shortterm.SoldaTroStateProvider
import app.ralretec.BatchCardEditor

/**
 * The deck editor's scope: the deck being edited with its tabs, the selection of its cards and the
 * store that receives what other screens send back to the editor.
 */
class SessionData private constructor(screenState: SoldaTroScreenState? = null) {

    val screenStateProvider = SoldaTroStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
        AppContainer.getInstance().globalState,
    )

    /**
     * A given state is used; otherwise the stored one is restored.
     */
    val screenState: SoldaTroScreenState = screenState ?: screenStateProvider.getState()

    val batchCardEditor = BatchCardEditor(AppContainer.getInstance().globalState)

    /**
     * Holds the editor's selection while the scope lives (BatchCardEditorStateProvider, which
     * stores it, is not in the build yet).
     */
    val batchCardEditorProvider: StateHolder<BatchCardEditor> = object : StateHolder<BatchCardEditor> {
        private var held = batchCardEditor

        override fun getState() = held

        override fun setState(state: BatchCardEditor) {
            held = state
        }
    }

    val dispatcher = SoldaTroPresenter(
        screenState = this.screenState,
        batchCardEditor = batchCardEditor,
        navigator = AppContainer.getInstance().navigator,
        longTermStateSaver = AppContainer.getInstance().bootstrapper,
        screenStateProvider = screenStateProvider,
    )

    companion object : ScopeHolder<SessionData>() {

        val scopeHolder: ScopeHolder<SessionData> get() = this

        val instance: SessionData get() = requireScope()

        fun create(screenState: SoldaTroScreenState) = SessionData(screenState).also { scope = it }

        override fun createScope() = SessionData()

        override fun onScopeReleased(scope: SessionData) {
            scope.dispatcher.dispose()
        }
    }
}
