/*
 * Suspends while it feeds the speaking-status flow to a SpeakButtonCollector bound to this scope
 * and fragment.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeSpeakButton(
    flow: Flow<SpeakingStatus>,
    fragment: ExerciseFragment
) {
    flow.collect(SpeakButtonCollector(this, fragment))
}
