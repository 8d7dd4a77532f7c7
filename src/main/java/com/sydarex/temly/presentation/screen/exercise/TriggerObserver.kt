/*
 * Suspends collecting the trigger flow, passing each signal to the fragment through a
 * TriggerCollector tied to this scope.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeTrigger(
    flow: Flow<Unit>,
    fragment: ExerciseFragment
) = flow.collect(TriggerCollector(scope = this, fragment = fragment))
