/*
 * Settings events: one binds a single key gesture to an action; Reset carries no data.
 */
package app.zennono.settings

import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction

sealed class ZennoNoEvent {

    class GestureBinding(val keyGesture: KeyGesture, val keyGestureAction: KeyGestureAction) : ZennoNoEvent()

    object Reset : ZennoNoEvent()
}
