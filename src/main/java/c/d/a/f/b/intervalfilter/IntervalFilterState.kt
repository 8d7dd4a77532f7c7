/*
 * A closed set of states for one interval filter: three plain markers, one holding the typed value
 * text and one holding a chosen unit.
 */
package c.d.a.f.b.intervalfilter

import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval

sealed class IntervalFilterState {
    object UnspecifiedState : IntervalFilterState()
    object ClearedState : IntervalFilterState()
    class IntervalValueState(
        val intervalValueText: String
            ) : IntervalFilterState()
    class IntervalUnitState(
        val intervalUnit: DisplayedInterval.IntervalUnit
    ) : IntervalFilterState()
    object UnselectedState : IntervalFilterState()
}
