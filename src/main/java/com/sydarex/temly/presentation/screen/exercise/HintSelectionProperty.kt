/*
 * Exposes the nullable hintSelection of an Exercise.ExerciseState as a mutable property reference,
 * casting the untyped receiver on get and both the receiver and the value on set.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.Exercise
import app.quiz.hint.HintSelection
import kotlin.jvm.internal.MutablePropertyReference1Impl

object HintSelectionProperty : MutablePropertyReference1Impl(Exercise.ExerciseState::class.java, "hintSelection", "getHintSelection()Lcom/sydarex/temly/domain/interactor/exercise/HintSelection;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Exercise.ExerciseState).hintSelection
    override fun set(receiver: Any?, value: Any?) { (receiver as Exercise.ExerciseState).hintSelection = value as HintSelection? }
}
