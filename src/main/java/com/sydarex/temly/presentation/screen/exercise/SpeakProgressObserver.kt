/*
 * Suspends while it feeds the boolean flow to a SpeakProgressCollector bound to this scope and
 * fragment.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeSpeakProgress(
    flow: Flow<Boolean>,
    fragment: ExerciseFragment
) {
    flow.collect(SpeakProgressCollector(this, fragment))
}
