/*
 * Suspends collecting the gesture-to-action map flow for as long as it runs, applying each map to
 * the fragment's detectors through a KeyGestureCollector scoped to this coroutine scope.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeKeyGesture(
    flow: Flow<Map<KeyGesture, KeyGestureAction>>,
    fragment: ExerciseFragment
) = flow.collect(KeyGestureCollector(scope = this, fragment = fragment))
