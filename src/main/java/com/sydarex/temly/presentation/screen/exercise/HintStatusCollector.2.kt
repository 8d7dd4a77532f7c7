/*
 * Sends TimerState values for one exercise card to a downstream collector. When upstream is 0, it
 * sends a single Initial state. Otherwise HintStatusResolver recomputes the state each time the
 * card's time left, its expired flag or the view model's connection state changes.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TimerState
import app.quiz.hint.ExerciseCard
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class HintStatusCollector(
    private val exerciseCard: ExerciseCard,
    private val model: ExerciseViewModel
) {
    suspend fun collect(downstream: FlowCollector<TimerState>, upstream: Int) {
        // The combined flow emits nothing until each of its three sources has produced at least
        // one value.
        val triple =
            if (upstream == 0) flowOf(TimerState.Initial)
            else combine(
                exerciseCard.base().observe(TimeLeftProperty),
                exerciseCard.base().observe(ExpiredFlagProperty),
                model.isConnectedState(),
                HintStatusResolver()
            )
        triple.collect(downstream)
    }
}
