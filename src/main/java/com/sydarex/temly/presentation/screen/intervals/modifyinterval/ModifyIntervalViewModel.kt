/*
 * Exposes the dialog state to the dialog as the current unit, the start grade, the initial text
 * and a flow of whether OK is allowed.
 */
package com.sydarex.temly.presentation.screen.intervals.modifyinterval

import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ModifyIntervalViewModel(private val modifyIntervalDialogState: ModifyIntervalDialogState) {

    /**
     * Emits the interval state's isValid each time that state's flow emits.
     */
    val okEnabled: Flow<Boolean> = modifyIntervalDialogState.intervalState.flow().map { it.isValid }

    val unit: DisplayedInterval.IntervalUnit get() = modifyIntervalDialogState.intervalState.unit

    val startGrade: Int get() = modifyIntervalDialogState.startGrade

    /**
     * A null value gives an empty text field.
     */
    val initialText: String get() = modifyIntervalDialogState.intervalState.value?.toString() ?: ""
}
