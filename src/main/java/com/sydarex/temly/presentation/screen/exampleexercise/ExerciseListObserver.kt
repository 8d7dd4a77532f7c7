/*
 * Suspends while collecting the list flow into an ExerciseListCollector built from the receiver
 * scope, adapter and fragment, returning only when the flow ends or collection is cancelled.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import app.exercise.adapter.ExerciseCardAdapter
import app.quiz.hint.ExerciseCard as DisplayExerciseUiModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Observes exercise list flow and updates UI accordingly.
 */
suspend fun CoroutineScope.observeExerciseList(
    flow: Flow<List<DisplayExerciseUiModel>>,
    adapter: ExerciseCardAdapter,
    fragment: ExampleExerciseFragment
) {
    flow.collect(ExerciseListCollector(this, adapter, fragment))
}
