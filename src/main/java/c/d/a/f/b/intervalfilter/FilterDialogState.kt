package c.d.a.f.b.intervalfilter

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.lasttested.LastTestedFilterDialogCaller

/**
 * The last-tested bound dialog: which bound (isFrom: the older one) of whose card filter (caller)
 * is edited, and whether it is set to no time (zero time for the older bound, now for the newer
 * one) or to the interval.
 */
class FilterDialogState(
    val isFrom: Boolean,
    isZeroTimeSelected: Boolean,
    val interval: DisplayedInterval,
    val caller: LastTestedFilterDialogCaller,
) : FlowMaker<FilterDialogState>() {
    var isZeroTimeSelected: Boolean by initially(isZeroTimeSelected)

    fun isZeroTimeChecked(): Boolean = isZeroTimeSelected
}
