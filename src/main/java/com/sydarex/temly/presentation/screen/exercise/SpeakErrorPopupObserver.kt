/*
 * Feeds the TTS setting flow into a new SpeakErrorPopupCollector; the passed scope decides whether
 * late values still apply.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TtsSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class SpeakErrorPopupObserver(
  private val flow: Flow<TtsSetting?>,
  private val fragment: ExerciseFragment,
) {
  suspend fun observe(scope: CoroutineScope) {
    flow.collect(SpeakErrorPopupCollector(scope, fragment))
  }
}
