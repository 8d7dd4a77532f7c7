/*
 * Mirrors each HintStatus from a flow onto the fragment's hint button. The button is activated
 * only for Active and hidden only for None. When a status other than None arrives and the fragment
 * has no pending hint runnable, the fragment's HintRunnable is posted to the main looper to run
 * after 500 ms.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class HintStatusCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<HintStatus> {

    override suspend fun emit(value: HintStatus) {
        if (!scope.isActive) return

        fragment.requireView().findViewById<ImageButton>(R.id.hintButton).apply {
            isActivated = (value is HintStatus.Active)
        }

        fragment.requireView().findViewById<View>(R.id.hintButton).apply {
            visibility = if (value == HintStatus.None) View.GONE else View.VISIBLE
        }

        // Repeated non-None statuses post no extra runnable while the fragment reports one as
        // pending.
        if (value != HintStatus.None && fragment.pendingHintRunnable == null) {
            Handler(Looper.getMainLooper()).postDelayed(fragment.HintRunnable(), 500L)
        }
    }
}
