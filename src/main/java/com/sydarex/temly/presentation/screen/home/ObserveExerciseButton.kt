/*
 * Suspends while collecting the nullable count flow; each emission returns at once when the
 * receiver scope is inactive.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.observeExerciseButton(
    flow: Flow<Int?>,
    fragment: HomeFragment,
) {
    flow.collect { _ ->
        if (!isActive) return@collect
    }
}
