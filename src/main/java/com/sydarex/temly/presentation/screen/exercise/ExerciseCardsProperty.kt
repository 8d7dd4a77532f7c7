/*
 * Reads and replaces the exerciseCards list of an Exercise.ExerciseState through a mutable
 * property reference that takes an untyped receiver.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.Exercise
import app.quiz.hint.ExerciseCard
import kotlin.jvm.internal.MutablePropertyReference1Impl

object ExerciseCardsProperty : MutablePropertyReference1Impl(Exercise.ExerciseState::class.java, "exerciseCards", "getExerciseCards()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Exercise.ExerciseState).exerciseCards
    /**
     * Type erasure means the cast does not check the list elements; null or a value that is not a
     * List throws.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as Exercise.ExerciseState).exerciseCards = value as List<ExerciseCard> }
}
