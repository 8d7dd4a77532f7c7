/*
 * Suspends collecting the Boolean flag flow, applying each value through a ZennoNoCollector scoped
 * to this coroutine scope.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeZennoNo(
    flow: Flow<Boolean>,
    fragment: ExerciseFragment
) = flow.collect(ZennoNoCollector(scope = this, fragment = fragment))
