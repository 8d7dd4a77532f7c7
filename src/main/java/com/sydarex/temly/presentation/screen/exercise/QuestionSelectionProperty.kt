/*
 * Gives untyped get and set access to the nullable questionSelection string of an
 * Exercise.ExerciseState through a mutable property reference.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.Exercise
import kotlin.jvm.internal.MutablePropertyReference1Impl

object QuestionSelectionProperty : MutablePropertyReference1Impl(Exercise.ExerciseState::class.java, "questionSelection", "getQuestionSelection()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Exercise.ExerciseState).questionSelection
    /**
     * Null is accepted and stored as is.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as Exercise.ExerciseState).questionSelection = value as String? }
}
