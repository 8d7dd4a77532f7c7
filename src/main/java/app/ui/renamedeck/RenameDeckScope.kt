/*
 * Wires the rename dialog: a state provider over the container's JSON, database and global state,
 * a state passed in or loaded from that provider, and a mediator and view model that share that
 * state. The mediator saves through the bootstrapper and the provider. Releasing the scope
 * disposes the mediator.
 */
package app.ui.renamedeck

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.RenameDeckStateProvider
import com.sydarex.temly.presentation.screen.renamedeck.RenameDeckViewModel

class RenameDeckScope private constructor(initialScreenState: RenameDeckDialogState? = null) {

    private val dialog = RenameDeckStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
        AppContainer.getInstance().globalState,
    )

    private val state = initialScreenState ?: dialog.getState()

    val presenter = RenameDeckMediator(
        state,
        AppContainer.getInstance().globalState,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper,
        dialog
    )

    val viewModel = RenameDeckViewModel(state, AppContainer.getInstance().globalState)

    companion object Factory: ScopeHolder<RenameDeckScope>() {

        // Also stores the new scope in the holder's scope property before returning it.
        fun create(initialScreenState: RenameDeckDialogState) = RenameDeckScope(initialScreenState).also { scope = it }

        override fun createScope () = RenameDeckScope()

        override fun onScopeReleased (diScope: RenameDeckScope) {
            diScope.presenter.dispose()
        }
    }
}
