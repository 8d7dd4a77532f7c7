/*
 * Collects the interval list flow into a new IntervalsPopupCollector bound to the given scope,
 * suspending while collection runs.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.IntervalItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class IntervalsPopupObserver(
  private val flow: Flow<List<IntervalItem>?>,
  private val fragment: ExerciseFragment,
) {
  suspend fun observe(scope: CoroutineScope) {
    flow.collect(IntervalsPopupCollector(scope, fragment))
  }
}
