/*
 * Exposes the Int currentPosition of PlayerEditor.ExerciseQuestionState as a property reference,
 * and the descriptor string names its JVM getter, getCurrentPosition returning int.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object CurrentPositionProperty : MutablePropertyReference1Impl(
    PlayerEditor.ExerciseQuestionState::class.java,
    "currentPosition",
    "getCurrentPosition()I",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as PlayerEditor.ExerciseQuestionState).currentPosition

    /**
     * The value must be a boxed Int, and a Long or null fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PlayerEditor.ExerciseQuestionState).currentPosition = value as Int
    }
}
