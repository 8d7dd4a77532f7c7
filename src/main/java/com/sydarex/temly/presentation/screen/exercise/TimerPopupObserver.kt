/*
 * Collects the timer state flow into a new TimerPopupCollector tied to the given scope, suspending
 * while collection runs.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TimerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class TimerPopupObserver(
  private val flow: Flow<TimerState>,
  private val fragment: ExerciseFragment,
) {
  suspend fun observe(scope: CoroutineScope) {
    flow.collect(TimerPopupCollector(scope, fragment))
  }
}
