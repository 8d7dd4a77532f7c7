package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow ends; each Unit calls fragment.onState.
 */
internal suspend fun CoroutineScope.observeState(
    flow: Flow<Unit>,
    fragment: ExerciseFragment
) = flow.collect(StateCollector(scope = this, fragment = fragment))
