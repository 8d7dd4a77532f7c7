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

    val intervalUnit: DisplayedInterval.IntervalUnit get() = dialogState.interval.unit

    /**
     * No value yet gives an empty string.
     */
    val intervalValue: String get() = dialogState.interval.value?.toString() ?: ""

    /**
     * True for the older bound (from), whose open choice is zero time; the newer bound's is now.
     */
    val isZeroTimeSelected: Boolean get() = dialogState.isFrom
}
