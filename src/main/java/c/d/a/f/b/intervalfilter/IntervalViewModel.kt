package c.d.a.f.b.intervalfilter

import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import kotlinx.coroutines.flow.combine

class IntervalViewModel(private val dialogState: FilterDialogState) {

    val zeroTimeSelected = dialogState.propertyFlow(FilterDialogState::isZeroTimeSelected)
    /**
     * Apply is enabled by zero time alone or by a valid interval, and updates when either changes.
     */
    val canApply =
        zeroTimeSelected.combine(dialogState.interval.flow()) { zeroTimeSelected, interval ->
            zeroTimeSelected || interval.isValid
        }

    fun getIntervalUnit(): DisplayedInterval.IntervalUnit = dialogState.interval.unit

    /**
     * No value yet gives an empty string.
     */
    fun getIntervalValue(): String = dialogState.interval.value?.toString() ?: ""

    fun isZeroTimeSelected(): Boolean = dialogState.isZeroTimeChecked()
}
