/*
 * Wraps the questionSelection String of PlayerEditor.ExerciseQuestionState in a property
 * reference, paired with the answerSelection object on the same state.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object QuestionSelectionProperty : MutablePropertyReference1Impl(
    PlayerEditor.ExerciseQuestionState::class.java,
    "questionSelection",
    "getQuestionSelection()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as PlayerEditor.ExerciseQuestionState).questionSelection

    /**
     * Setting null throws on the cast to non-null String, so this setter cannot clear the
     * selection.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PlayerEditor.ExerciseQuestionState).questionSelection = value as String
    }
}
