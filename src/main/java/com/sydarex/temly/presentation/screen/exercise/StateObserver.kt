package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TimerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow ends; each timer state goes to fragment.showTimerState.
 */
internal suspend fun CoroutineScope.observeState(
    flow: Flow<TimerState>,
    fragment: ExerciseFragment
) = flow.collect(StateCollector(scope = this, fragment = fragment))
