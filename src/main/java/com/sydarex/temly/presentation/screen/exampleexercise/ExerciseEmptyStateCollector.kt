/*
 * Switches the screen to its empty layout when the flow emits false: the speak frame and timer
 * button are hidden and the empty card is shown, provided the scope is still active. A true value
 * changes nothing, so views hidden by an earlier false stay hidden.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Collector for exercise empty state.
 */
class ExerciseEmptyStateCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!scope.isActive) return

        // Only false acts here; each cast expects the cached view to have the stated widget type.
        if (!value) {
            (fragment.findCachedViewById(R.id.speakFrame) as FrameLayout).visibility = View.GONE
            (fragment.findCachedViewById(R.id.timerButton) as ImageButton).visibility = View.GONE
            (fragment.findCachedViewById(R.id.emptyCardView) as CardView).visibility = View.VISIBLE
        }
    }
}
