/*
 * Builds this screen's view model and card-list flow from the session scope and app container.
 * Both are wired to the same screen state and batch editor, so selection toggles made by the view
 * model reach the list.
 */
package app.deck.editor

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.soldatro.tabs.SessionData

class SoldaTroScope {

    val viewModel: SoldaTroViewModel

    val cardListFlow: CardListFlow

    init {
        viewModel = SoldaTroViewModel(
            batchCardEditor = SessionData.requireScope().batchCardEditor,
            screenState = SessionData.requireScope().screenState,
            globalState = AppContainer.getInstance().globalState,
            navigator = AppContainer.getInstance().navigator,
            longTermStateSaver = AppContainer.getInstance().bootstrapper,
            screenStateProvider = SessionData.requireScope().screenStateProvider,
            batchCardEditorProvider = SessionData.requireScope().batchCardEditorProvider
        )
        cardListFlow = CardListFlow(
            soldaTroScreenState = SessionData.requireScope().screenState,
            SessionData.requireScope().batchCardEditor.state
        )
    }

    companion object : ScopeHolder<SoldaTroScope>() {
        /**
         * Releasing the scope disposes the view model. createScope builds a new instance with the
         * same wiring.
         */
        override fun onScopeReleased(diScope: SoldaTroScope) {
            diScope.viewModel.dispose()
        }

        override fun createScope() = SoldaTroScope()
    }
}
