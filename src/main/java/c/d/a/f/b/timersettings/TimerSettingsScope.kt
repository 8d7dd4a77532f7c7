/*
 * Assembles the timer settings screen. It builds a store from the container's JSON and database,
 * takes the screen state from the caller or reads it from that store, and shares it between a
 * presenter and a view model. The deck settings and exercise presenter come from other scopes
 * through requireScope, so those scopes must be open when this one is built.
 */
package c.d.a.f.b.timersettings

import com.sydarex.temly.persistence.shortterm.MotivationalTimerScreenStateProvider as MotivationalTimerStateProvider
import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import soldatro.presets.ScopeRegistry
import app.client.core.ui.screens.exercise.ExerciseDiScope

class TimerSettingsScope private constructor(initialScreenState: TimerSettingsScreenState?) {
    private val dataStore = MotivationalTimerStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database
    )
    private val screenState = initialScreenState ?: dataStore.getState()
    val presenter = TimerSettingsPresenter(
        ScopeRegistry.requireScope().deckSettings,
        ExerciseDiScope.requireScope().exercisePresenter,
        screenState,
            AppContainer.getInstance().navigator,
            AppContainer.getInstance().bootstrapper,
        dataStore
    )
    val viewModel = TimerSettingsViewModel(
        ScopeRegistry.requireScope().deckSettings.deckState,
        screenState
    )

    companion object Factory : ScopeHolder<TimerSettingsScope>() {
        override fun createScope(): TimerSettingsScope {
            return TimerSettingsScope(null)
        }

        // Builds around the given state instead of reading it from the store.
        fun createWithState(initialScreenState: TimerSettingsScreenState): TimerSettingsScope {
            return TimerSettingsScope(initialScreenState)
        }

        override fun onScopeReleased(diScope: TimerSettingsScope) {
            diScope.presenter.dispose()
        }
    }
}
