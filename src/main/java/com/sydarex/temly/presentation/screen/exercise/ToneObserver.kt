/*
 * Suspends collecting the tone signal flow, playing one tone per emission through a ToneCollector
 * bound to this scope.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeTone(
    flow: Flow<Unit>,
    fragment: ExerciseFragment
) = flow.collect(ToneCollector(scope = this, fragment = fragment))
