package com.sydarex.temly.presentation.screen.exampleexercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Observes exercise empty state flow and updates UI accordingly.
 */
suspend fun CoroutineScope.observeExerciseEmptyState(
    flow: Flow<Boolean>,
    fragment: ExampleExerciseFragment
) {
    // Repeated false values just re-apply the same empty layout.
    flow.collect(ExerciseEmptyStateCollector(this, fragment))
}
