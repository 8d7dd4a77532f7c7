/*
 * Wires up the modify-interval dialog: a persisted state holder, a ModifyIntervalRepository built
 * on the intervals screen's ScheduleEditor, and a view model, all starting from one resolved
 * dialog state. The repository reads IntervalsScope.requireScope().repository, so the intervals
 * scope must be available before this scope is built. The Factory companion creates this scope and
 * clears the repository when the scope is released.
 */
package app.intervals.di.modifyinterval

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.intervals.di.IntervalsScope
import app.persistence.shortterm.ModifyIntervalStateProvider
import com.sydarex.temly.presentation.screen.intervals.modifyinterval.ModifyIntervalDialogState
import com.sydarex.temly.presentation.screen.intervals.modifyinterval.ModifyIntervalViewModel

class ModifyIntervalScope private constructor(
    initialModifyIntervalDialogState: ModifyIntervalDialogState? = null,
) {

    private val holder = ModifyIntervalStateProvider(
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database,
    )

    /**
     * An explicit dialog state takes priority; otherwise the persisted state is used.
     */
    private val initialState = initialModifyIntervalDialogState ?: holder.getState()

    val repository = ModifyIntervalRepository(
        intervalsRepository = IntervalsScope.requireScope().repository,
        initialState = initialState,
        talkie = AppContainer.getInstance().bootstrapper,
        stateHolder = holder,
    )
    val viewModel = ModifyIntervalViewModel(
        modifyIntervalDialogState = initialState,
    )

    companion object Factory : ScopeHolder<ModifyIntervalScope>() {

        fun create(
            initialModifyIntervalDialogState: ModifyIntervalDialogState,
        ): ModifyIntervalScope =
            ModifyIntervalScope(initialModifyIntervalDialogState).also { scope = it }

        override fun createScope(): ModifyIntervalScope =
            ModifyIntervalScope()

        override fun onScopeReleased(diScope: ModifyIntervalScope) {
            diScope.repository.onCleared()
        }
    }
}
