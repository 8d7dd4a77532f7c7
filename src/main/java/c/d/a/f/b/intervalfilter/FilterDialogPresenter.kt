package c.d.a.f.b.intervalfilter

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.quiz.hint.CardFilter

/**
 * The last-tested bound dialog's store. Its events are the dialog's inputs; the OK button
 * (UnselectedState) writes the bound into the card filter.
 */
class FilterDialogPresenter(
    private val filter: CardFilter,
    private val dialogState: FilterDialogState,
    private val longTermStateSaver: Action,
    private val dialogStateProvider: StateHolder<FilterDialogState>,
) : BaseStore<IntervalFilterState, Nothing>() {

    override fun onActive() {
        dialogStateProvider.setState(dialogState)
    }

    override fun handleEvent(event: IntervalFilterState) {
        when (event) {
            IntervalFilterState.UnspecifiedState -> dialogState.isZeroTimeSelected = true
            IntervalFilterState.ClearedState -> dialogState.isZeroTimeSelected = false
            is IntervalFilterState.IntervalValueState ->
                dialogState.interval.value = event.intervalValueText.toIntOrNull()
            is IntervalFilterState.IntervalUnitState -> dialogState.interval.unit = event.intervalUnit
            IntervalFilterState.UnselectedState -> apply()
        }
    }

    // Zero time leaves the bound open; an invalid interval changes nothing.
    private fun apply() {
        val span = when {
            dialogState.isZeroTimeSelected -> null
            dialogState.interval.isValid -> dialogState.interval.toDateTimeSpan()
            else -> return
        }
        if (dialogState.isFrom) filter.lastTestedFromTimeAgo = span else filter.lastTestedToTimeAgo = span
        longTermStateSaver.execute()
    }
}
