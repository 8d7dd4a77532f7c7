/*
 * Shows the speak progress bar while the boolean flow is true and hides it otherwise, and ignores
 * emissions once the collecting scope is inactive.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.ProgressBar
import android.view.View
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class SpeakProgressCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            (fragment.findCachedViewById(R.id.speakProgressBar) as ProgressBar).visibility =
                if (value)
                    // INVISIBLE, unlike GONE, keeps the bar's space in the layout while it is
                    // hidden.
                    View.VISIBLE
                else
                    View.INVISIBLE
        }
    }
}
