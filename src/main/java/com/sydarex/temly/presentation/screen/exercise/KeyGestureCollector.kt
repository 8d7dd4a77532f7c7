/*
 * Turns a map from key gestures to actions into enable flags on the fragment's volume-up and
 * volume-down gesture detectors. For each of single, double and long press, a detector's gesture
 * is enabled unless its mapped action is NO_ACTION. Emissions that arrive after the collecting
 * scope is no longer active are dropped.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class KeyGestureCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Map<KeyGesture, KeyGestureAction>> {

    override suspend fun emit(value: Map<KeyGesture, KeyGestureAction>) {
        if (!scope.isActive) return

        val keyGestureActions = value

        // A gesture missing from the map looks up as null, which is not NO_ACTION, so that gesture
        // is enabled. For example, an empty map enables all six gestures.
        fragment.volumeUpGestureDetector.let {
            it.setSinglePressEnabled(
                keyGestureActions[KeyGesture.VOLUME_UP_SINGLE_PRESS] != KeyGestureAction.NO_ACTION
            )
            it.setDoublePressEnabled(
                keyGestureActions[KeyGesture.VOLUME_UP_DOUBLE_PRESS] != KeyGestureAction.NO_ACTION
            )
            it.setLongPressEnabled(
                keyGestureActions[KeyGesture.VOLUME_UP_LONG_PRESS] != KeyGestureAction.NO_ACTION
            )
        }

        // The volume-down detector follows the same rule, read from the VOLUME_DOWN keys.
        fragment.volumeDownGestureDetector.let {
            it.setSinglePressEnabled(
                keyGestureActions[KeyGesture.VOLUME_DOWN_SINGLE_PRESS] != KeyGestureAction.NO_ACTION
            )
            it.setDoublePressEnabled(
                keyGestureActions[KeyGesture.VOLUME_DOWN_DOUBLE_PRESS] != KeyGestureAction.NO_ACTION
            )
            it.setLongPressEnabled(
                keyGestureActions[KeyGesture.VOLUME_DOWN_LONG_PRESS] != KeyGestureAction.NO_ACTION
            )
        }
    }
}
