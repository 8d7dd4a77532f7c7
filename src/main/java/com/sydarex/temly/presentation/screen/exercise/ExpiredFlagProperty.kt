/*
 * Wraps the isExpired flag of an ExerciseCard.Base as a mutable property reference: get boxes the
 * Boolean, and set unboxes the given value, so null throws.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard
import kotlin.jvm.internal.MutablePropertyReference1Impl

object ExpiredFlagProperty : MutablePropertyReference1Impl(ExerciseCard.Base::class.java, "isExpired", "isExpired()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ExerciseCard.Base).isExpired
    override fun set(receiver: Any?, value: Any?) { (receiver as ExerciseCard.Base).isExpired = value as Boolean }
}
