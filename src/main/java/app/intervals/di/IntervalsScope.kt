/*
 * Wires up the intervals screen: a persisted state holder, a ScheduleEditor over the current deck
 * settings, and a presenter, view model and controller that all start from one resolved initial
 * state. The Factory companion creates this scope and cleans up its presenter when the scope is
 * released.
 */
package app.intervals.di

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.deck.settings.ScheduleEditor
import soldatro.presets.ScopeRegistry
import app.persistence.shortterm.IntervalsScreenStateProvider
import com.sydarex.temly.presentation.screen.intervals.IntervalsViewModel

class IntervalsScope private constructor(
    initialState: TipEditorState? = null,
) {

    private val holder = IntervalsScreenStateProvider(
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database,
    )

    /**
     * This must be declared after holder so it can fall back to the persisted state; a state
     * passed to the constructor takes priority.
     */
    private val initialState = initialState ?: holder.getState()

    val repository = ScheduleEditor(ScopeRegistry.requireScope().deckSettings)
    /**
     * this.initialState is the resolved property, not the nullable constructor argument, so the
     * presenter and viewModel get the same state.
     */
    val presenter: IntervalsPresenter = IntervalsPresenter(
        dispatcher = ScopeRegistry.requireScope().deckSettings.deckState,
        repository = repository,
        initialState = this.initialState,
        navigator = AppContainer.getInstance().navigator,
        talkie = AppContainer.getInstance().bootstrapper,
        stateHolder = holder,
    )
    val viewModel = IntervalsViewModel(
        deckSettingsState = ScopeRegistry.requireScope().deckSettings.deckState,
        screenState = this.initialState,
    )

    val controller = IntervalsController(
        presenter = presenter,
    )

    companion object Factory : ScopeHolder<IntervalsScope>() {

        // Assigns the new instance to the holder's scope, so it starts from the given state
        // instead of the persisted one.
        fun create(initialScreenState: TipEditorState): IntervalsScope =
            IntervalsScope(initialScreenState).also { scope = it }

        // The no-argument path always reads its starting state from holder.getState().
        override fun createScope(): IntervalsScope =
            IntervalsScope()

        override fun onScopeReleased(diScope: IntervalsScope) {
            diScope.presenter.onCleared()
        }
    }
}
