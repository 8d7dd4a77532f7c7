/*
 * Collects the grade flow into a GradeCollector that is bound to the caller's scope.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class GradeObserver(private val flow: Flow<Int>, private val fragment: ExerciseFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(GradeCollector(scope, fragment))
    }
}
