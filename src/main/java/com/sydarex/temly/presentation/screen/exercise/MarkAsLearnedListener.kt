/*
 * Click handler that posts MarkAsLearned or UnmarkAsLearned to the fragment's store, depending on
 * the flag given at construction.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import app.exercise.adapter.QuitSheetAction

class MarkAsLearnedListener(
    private val fragment: ExerciseFragment,
    private val markAsLearned: Boolean
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // When the fragment has no store, the click does nothing.
        fragment.store?.postEvent(if (markAsLearned) QuitSheetAction.MarkAsLearned else QuitSheetAction.UnmarkAsLearned)
    }
}
