/*
 * Suspends while collecting the completion flow, passing the receiver scope so the collector's
 * isActive check follows that scope.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Observes exercise completion events.
 */
suspend fun CoroutineScope.observeExerciseCompletion(
    flow: Flow<Unit>,
    fragment: ExampleExerciseFragment
) {
    flow.collect(ExerciseCompletionCollector(this, fragment))
}
