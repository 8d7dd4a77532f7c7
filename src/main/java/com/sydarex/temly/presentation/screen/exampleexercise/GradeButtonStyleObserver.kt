/*
 * Suspends while collecting the style flow into a GradeButtonStyleCollector bound to the receiver
 * scope and fragment.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Observes grade button style changes.
 */
suspend fun CoroutineScope.observeGradeButtonStyle(
    flow: Flow<Boolean>,
    fragment: ExampleExerciseFragment
) {
    flow.collect(GradeButtonStyleCollector(this, fragment))
}
