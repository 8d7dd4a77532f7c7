/*
 * Suspends while passing every emission of the flow to a TimerPopupCollector bound to this scope
 * and fragment.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import app.exercise.adapter.TimerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeTimerPopup(flow: Flow<TimerState>, fragment: ExampleExerciseFragment) {
    flow.collect(TimerPopupCollector(this@observeTimerPopup, fragment))
}
