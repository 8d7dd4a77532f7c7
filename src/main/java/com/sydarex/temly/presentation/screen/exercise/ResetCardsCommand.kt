/*
 * Waits for the exercise scope and posts ResetCards to its store, and does nothing if either is
 * null.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.ExerciseSnapshot
import app.exercise.adapter.QuitSheetAction

object ResetCardsCommand {
    suspend operator fun invoke() {
        ExerciseSnapshot.scopeHolder.awaitScope()?.store?.postEvent(QuitSheetAction.ResetCards)
    }
}
