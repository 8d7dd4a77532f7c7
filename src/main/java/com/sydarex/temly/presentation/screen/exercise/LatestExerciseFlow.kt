package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

object LatestExerciseFlow {
    // Forwards the grades of the latest exercise card to the collector.
    suspend fun collectGrades(collector: FlowCollector<Int>, card: ExerciseCard) {
        // Each value is read through GradeProperty, so the flow must emit Card objects.
        card.base().card.flow().map { GradeProperty.get(it) as Int }.collect(collector)
    }
}
