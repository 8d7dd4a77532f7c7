/*
 * Wires the RenmeDor screen by loading the threshold dialog state from a store over the app
 * container's JSON and database. That one state instance goes to both the presenter and the view
 * model, which share the container's renmeDor model. The presenter also receives the store itself,
 * and releasing the scope releases the presenter.
 */
package app.renmedor

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.CardsThresholdDialogStateProvider
import com.sydarex.temly.presentation.screen.renmedor.CardsThresholdDialogState
import com.sydarex.temly.presentation.screen.renmedor.RenmeDorViewModel

class RenmeDorScope {

    companion object Factory : ScopeHolder<RenmeDorScope>() {
        override fun createScope() = RenmeDorScope()

        override fun onScopeReleased(diScope: RenmeDorScope) {
            diScope.presenter.release()
        }
    }

    private val settingsStore = CardsThresholdDialogStateProvider(
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database,
    )

    /**
     * Only NoSuchElementException falls back to a default state; any other exception from getState
     * propagates and aborts scope creation.
     */
    private val state: CardsThresholdDialogState = try {
        settingsStore.getState()
    } catch (e: NoSuchElementException) {
        CardsThresholdDialogState()
    }

    val presenter = RenmeDorPresenter(
        model = AppContainer.getInstance().renmeDor,
        state = state,
        router = AppContainer.getInstance().navigator,
        bootstrapper = AppContainer.getInstance().bootstrapper,
        thresholdStore = settingsStore,
    )

    val viewModel = RenmeDorViewModel(
        renmeDor = AppContainer.getInstance().renmeDor,
        dialogState = state,
    )
}
