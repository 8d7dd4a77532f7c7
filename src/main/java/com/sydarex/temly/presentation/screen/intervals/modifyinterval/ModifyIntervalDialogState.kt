package com.sydarex.temly.presentation.screen.intervals.modifyinterval

import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval

/**
 * The grade whose interval the dialog modifies and the interval as entered so far.
 */
class ModifyIntervalDialogState(
    val startGrade: Int,
    val intervalState: DisplayedInterval,
)
