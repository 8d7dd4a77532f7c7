/*
 * Wraps the isCompleted Boolean of PlayerEditor.ExerciseQuestionState in a property reference
 * whose get and set first cast the untyped receiver, throwing on any other type.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object IsCompletedProperty : MutablePropertyReference1Impl(
    PlayerEditor.ExerciseQuestionState::class.java,
    "isCompleted",
    "isCompleted()Z",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as PlayerEditor.ExerciseQuestionState).isCompleted

    /**
     * Null fails the Boolean cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PlayerEditor.ExerciseQuestionState).isCompleted = value as Boolean
    }
}
