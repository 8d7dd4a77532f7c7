/*
 * Reads and writes an ExercisePreference's integer timeForAnswer through a mutable property
 * reference; set unboxes the value, so null throws.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.ExercisePreference
import kotlin.jvm.internal.MutablePropertyReference1Impl

object TimeForAnswerProperty : MutablePropertyReference1Impl(ExercisePreference::class.java, "timeForAnswer", "getTimeForAnswer()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ExercisePreference).timeForAnswer
    override fun set(receiver: Any?, value: Any?) { (receiver as ExercisePreference).timeForAnswer = value as Int }
}
