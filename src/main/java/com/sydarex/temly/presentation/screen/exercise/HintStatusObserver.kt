/*
 * Suspends while collecting the hint status flow, handing each value to a HintStatusCollector
 * bound to this scope.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeHintStatus(
    flow: Flow<HintStatus>,
    fragment: ExerciseFragment
) = flow.collect(HintStatusCollector(scope = this, fragment = fragment))
