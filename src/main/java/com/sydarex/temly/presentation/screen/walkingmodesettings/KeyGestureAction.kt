/*
 * Actions a gesture can be bound to; declaration order sets spinner positions.
 */
package com.sydarex.temly.presentation.screen.walkingmodesettings

enum class KeyGestureAction {
    NO_ACTION,
    MARK_AS_REMEMBER,
    MARK_AS_NOT_REMEMBER,
    MOVE_TO_NEXT_CARD,
    MOVE_TO_PREVIOUS_CARD,
    SPEAK_QUESTION,
    SPEAK_ANSWER,
}
