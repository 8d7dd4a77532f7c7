/*
 * Hands each emitted card list to the adapter and then hides the progress bar, only while the
 * scope is still active.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.view.View
import android.widget.ProgressBar
import app.exercise.adapter.ExerciseCardAdapter
import app.quiz.hint.ExerciseCard as DisplayExerciseUiModel
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class ExerciseListCollector(
    private val scope: CoroutineScope,
    private val adapter: ExerciseCardAdapter,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<List<DisplayExerciseUiModel>> {
    override suspend fun emit(value: List<DisplayExerciseUiModel>) {
        if (scope.isActive) {
            // An empty list is still submitted and still hides the progress bar, so loading ends
            // on any emission.
            adapter.submitList(value)
            (fragment.findCachedViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
        }
    }
}
