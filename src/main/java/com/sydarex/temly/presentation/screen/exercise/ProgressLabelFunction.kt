/*
 * Builds a one-based progress label. For example, currentPos 2 with 5 cards gives "3/5".
 */
package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.ExerciseCard

object ProgressLabelFunction {
    suspend operator fun invoke(currentPos: Int, cardList: List<ExerciseCard>): String =
        "${currentPos + 1}/${cardList.size}"
}
