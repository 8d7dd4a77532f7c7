/*
 * Reads and writes the nullable hint text of an ExerciseCard.Base through a mutable property
 * reference with an untyped receiver; null is stored.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard
import kotlin.jvm.internal.MutablePropertyReference1Impl

object HintProperty : MutablePropertyReference1Impl(ExerciseCard.Base::class.java, "hint", "getHint()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ExerciseCard.Base).hint
    override fun set(receiver: Any?, value: Any?) { (receiver as ExerciseCard.Base).hint = value as String? }
}
