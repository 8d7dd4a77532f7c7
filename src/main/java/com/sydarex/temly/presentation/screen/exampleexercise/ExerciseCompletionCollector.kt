/*
 * Forwards each completion signal from a flow to the fragment's onExerciseCompleted, skipping
 * signals that arrive once the given scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class ExerciseCompletionCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (scope.isActive) {
            fragment.onExerciseCompleted()
        }
    }
}
