package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.interactor.exercise.ExerciseCard
import kotlinx.coroutines.flow.FlowCollector

object LatestExerciseFlow {
    // Forwards the grades of the latest exercise card to the collector.
    suspend fun collectGrades(collector: FlowCollector<Int>, card: ExerciseCard) {
        // Each value is read through GradeProperty, so the flow must emit Card objects.
        card.base().flow().map(GradeProperty).collect(collector)
    }
}
