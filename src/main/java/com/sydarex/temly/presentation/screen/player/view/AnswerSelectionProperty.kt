/*
 * Wraps the answerSelection String of PlayerEditor.ExerciseQuestionState in a property reference
 * whose get and set cast the untyped receiver.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object AnswerSelectionProperty : MutablePropertyReference1Impl(
    PlayerEditor.ExerciseQuestionState::class.java,
    "answerSelection",
    "getAnswerSelection()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as PlayerEditor.ExerciseQuestionState).answerSelection

    /**
     * Setting null throws on the cast to non-null String, so this setter cannot clear the field to
     * null.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PlayerEditor.ExerciseQuestionState).answerSelection = value as String
    }
}
