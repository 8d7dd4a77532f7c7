/*
 * Actions for the modify-interval dialog: picking a unit, typing a value, or resetting.
 */
package app.intervals.di.modifyinterval

import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval

sealed class ModifyIntervalAction {

    class UnitSelected(val intervalUnit: DisplayedInterval.IntervalUnit) : ModifyIntervalAction()

    /**
     * Holds the raw, unparsed input text.
     */
    class ValueInput(val intervalValueText: String) : ModifyIntervalAction()

    object Reset : ModifyIntervalAction()
}
