/*
 * Suspends the calling coroutine while it collects the list flow, and passes the receiver scope so
 * that each emission is ignored once that scope is cancelled.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.ExerciseCardAdapter
import app.quiz.hint.ExerciseCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeExerciseList(
    flow: Flow<List<ExerciseCard>>,
    adapter: ExerciseCardAdapter,
    fragment: ExerciseFragment
) {
    flow.collect(ExerciseListCollector(this, adapter, fragment))
}
