/*
 * Puts each emitted list of exercise cards into the card adapter and hides the progress bar, doing
 * nothing once the given scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import android.widget.ProgressBar
import app.exercise.adapter.ExerciseCardAdapter
import app.quiz.hint.ExerciseCard
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class ExerciseListCollector(
    private val scope: CoroutineScope,
    private val adapter: ExerciseCardAdapter,
    private val fragment: ExerciseFragment
) : FlowCollector<List<ExerciseCard>> {
    override suspend fun emit(value: List<ExerciseCard>) {
        if (scope.isActive) {
            // An empty list also hides the progress bar, so loading ends even when there are no
            // cards.
            adapter.submitList(value)
            (fragment.findCachedViewById(R.id.progressBar) as ProgressBar).visibility =
                View.GONE
        }
    }
}
