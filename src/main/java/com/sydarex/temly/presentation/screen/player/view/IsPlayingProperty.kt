/*
 * Gives the isPlaying Boolean of PlayerEditor.ExerciseQuestionState a property reference object
 * with the JVM getter descriptor isPlaying()Z.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object IsPlayingProperty : MutablePropertyReference1Impl(
    PlayerEditor.ExerciseQuestionState::class.java,
    "isPlaying",
    "isPlaying()Z",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as PlayerEditor.ExerciseQuestionState).isPlaying

    /**
     * A receiver other than ExerciseQuestionState, or a non-Boolean value, throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PlayerEditor.ExerciseQuestionState).isPlaying = value as Boolean
    }
}
