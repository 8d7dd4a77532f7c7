/*
 * Suspends while it collects speak results into a SpeakErrorCollector, which uses this scope to
 * drop emissions after cancellation.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeSpeakError(flow: Flow<SpeakerImpl.SpeakResult>, fragment: ExerciseFragment) {
    flow.collect(SpeakErrorCollector(this, fragment))
}
