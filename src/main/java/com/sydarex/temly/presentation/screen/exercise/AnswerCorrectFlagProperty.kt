/*
 * Reads and writes the nullable isAnswerCorrect flag of an ExerciseCard.Base through a mutable
 * property reference whose receiver arrives untyped.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard
import kotlin.jvm.internal.MutablePropertyReference1Impl

object AnswerCorrectFlagProperty : MutablePropertyReference1Impl(ExerciseCard.Base::class.java, "isAnswerCorrect", "isAnswerCorrect()Ljava/lang/Boolean;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as ExerciseCard.Base).isAnswerCorrect
    /**
     * Null passes the Boolean? cast, so setting null clears the flag.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as ExerciseCard.Base).isAnswerCorrect = value as Boolean? }
}
