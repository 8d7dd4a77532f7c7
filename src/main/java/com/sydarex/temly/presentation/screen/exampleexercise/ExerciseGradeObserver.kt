package com.sydarex.temly.presentation.screen.exampleexercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Observes exercise grade flow and updates UI accordingly.
 */
suspend fun CoroutineScope.observeExerciseGrade(
    flow: Flow<Int>,
    fragment: ExampleExerciseFragment
) {
    // Each Int reaches the fragment and gradeButton unchanged.
    flow.collect(ExerciseGradeCollector(this, fragment))
}
