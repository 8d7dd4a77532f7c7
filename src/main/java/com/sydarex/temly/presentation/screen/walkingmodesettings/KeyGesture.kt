/*
 * Volume up and down key presses, single, double or long, each bindable to an action.
 */
package com.sydarex.temly.presentation.screen.walkingmodesettings

enum class KeyGesture {
    VOLUME_UP_SINGLE_PRESS,
    VOLUME_UP_DOUBLE_PRESS,
    VOLUME_UP_LONG_PRESS,
    VOLUME_DOWN_SINGLE_PRESS,
    VOLUME_DOWN_DOUBLE_PRESS,
    VOLUME_DOWN_LONG_PRESS,
}
