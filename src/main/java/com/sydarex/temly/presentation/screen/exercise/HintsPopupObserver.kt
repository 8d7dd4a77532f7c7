/*
 * Feeds the hint status flow into a fresh HintsPopupCollector; observe suspends until the flow
 * ends or is cancelled.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class HintsPopupObserver(
  private val flow: Flow<HintStatus>,
  private val fragment: ExerciseFragment,
) {
  suspend fun observe(scope: CoroutineScope) {
    flow.collect(HintsPopupCollector(scope, fragment))
  }
}
