package app.intervals.di.modifyinterval

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.ScheduleEditor
import com.sydarex.temly.presentation.screen.intervals.modifyinterval.ModifyIntervalDialogState

/**
 * Handles the modify interval dialog: the typed number and the picked unit go into the dialog
 * state; Reset (the OK button) stores a valid interval for the dialog's grade.
 */
class ModifyIntervalRepository(
    private val intervalsRepository: ScheduleEditor,
    private val initialState: ModifyIntervalDialogState,
    private val talkie: Action,
    private val stateHolder: StateHolder<ModifyIntervalDialogState>,
) : BaseStore<ModifyIntervalAction, Nothing>() {

    override fun onActive() {
        talkie.execute()
        stateHolder.setState(initialState)
    }

    override fun handleEvent(event: ModifyIntervalAction) {
        val interval = initialState.intervalState
        when (event) {
            is ModifyIntervalAction.UnitSelected -> interval.unit = event.intervalUnit
            is ModifyIntervalAction.ValueInput -> interval.value = event.intervalValueText.toIntOrNull()
            ModifyIntervalAction.Reset -> {
                // An empty or zero interval is not stored.
                if (!interval.isValid) return
                intervalsRepository.setSpanAt(initialState.startGrade, interval.toDateTimeSpan())
            }
        }
    }

    fun onCleared() = dispose()
}
