/*
 * Exposes the integer timeLeft of an ExerciseCard.Base as a mutable property reference with an
 * untyped receiver: get boxes it, and set unboxes an Int.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard
import kotlin.jvm.internal.MutablePropertyReference1Impl

object TimeLeftProperty : MutablePropertyReference1Impl(ExerciseCard.Base::class.java, "timeLeft", "getTimeLeft()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ExerciseCard.Base).timeLeft
    override fun set(receiver: Any?, value: Any?) { (receiver as ExerciseCard.Base).timeLeft = value as Int }
}
