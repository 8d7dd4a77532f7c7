/*
 * Suspends while it feeds the learned-status flow to a MarkAsLearnedCollector bound to this scope
 * and fragment.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeMarkAsLearned(
    flow: Flow<Boolean>,
    fragment: ExerciseFragment
) {
    flow.collect(MarkAsLearnedCollector(this, fragment))
}
