/*
 * Passes each emitted TimerState to the fragment's showTimerState, and skips it once the
 * collecting scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TimerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class StateCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<TimerState> {
    override suspend fun emit(value: TimerState) {
        if (scope.isActive) {
            fragment.showTimerState(value)
        }
    }
}
