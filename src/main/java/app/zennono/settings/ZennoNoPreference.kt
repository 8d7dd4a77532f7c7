/*
 * Holds the map from volume-key gestures to card actions. It defaults to six entries covering
 * single, double and long presses of each volume key. The map is exposed through a flowOf
 * delegate, and copy builds a new preference from the current map.
 */
package app.zennono.settings

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction

class ZennoNoPreference(
    keyGestureMap: Map<KeyGesture, KeyGestureAction> = mapOf(
        KeyGesture.VOLUME_UP_SINGLE_PRESS to KeyGestureAction.MARK_AS_REMEMBER,
        KeyGesture.VOLUME_UP_DOUBLE_PRESS to KeyGestureAction.MOVE_TO_NEXT_CARD,
        KeyGesture.VOLUME_UP_LONG_PRESS to KeyGestureAction.SPEAK_QUESTION,
        KeyGesture.VOLUME_DOWN_SINGLE_PRESS to KeyGestureAction.MARK_AS_NOT_REMEMBER,
        KeyGesture.VOLUME_DOWN_DOUBLE_PRESS to KeyGestureAction.MOVE_TO_PREVIOUS_CARD,
        KeyGesture.VOLUME_DOWN_LONG_PRESS to KeyGestureAction.SPEAK_ANSWER)
) : FlowMakerWithRegistry<ZennoNoPreference>()
{
    /**
     * The map is read-only, so a change means assigning a whole new map.
     */
    var keyGestureMap by flowOf(keyGestureMap)

    /**
     * Passes the current bindings, not the defaults, to the new instance.
     */
    override fun copy() = ZennoNoPreference(keyGestureMap)
}
