/*
 * Returns the card at currentPos. A position outside 0 until size throws IndexOutOfBoundsException
 * instead of returning a value.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard

object ElementAtFunction {
    suspend operator fun invoke(preShuffledCards: List<ExerciseCard>, currentPos: Int) =
        preShuffledCards.elementAt(currentPos)
}
