/*
 * Switches the player screen into its no-cards state when the emitted flag is false. The position,
 * progress, grade, learned, speak and edit controls are hidden, and the no-cards message and a
 * go-back button are shown. A true value leaves the screen as it is, and emissions after the scope
 * is cancelled are ignored.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.customview.ProgressBarForViewPager2
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class FinishedStateCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!scope.isActive) return
        // Only a false value goes on. This collector never makes the hidden controls visible
        // again, so a later true does not restore them.
        if (value as Boolean) return
        fragment.requireView().findViewById<TextView>(R.id.positionTextView).visibility = View.GONE
        fragment.requireView().findViewById<ProgressBarForViewPager2>(R.id.progressBarForViewPager2).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.gradeButton).visibility = View.GONE
        fragment.requireView().findViewById<ImageButton>(R.id.markAsLearnedButton).visibility = View.GONE
        fragment.requireView().findViewById<FrameLayout>(R.id.speakFrame).visibility = View.GONE
        fragment.requireView().findViewById<ImageButton>(R.id.editCardButton).visibility = View.GONE
        fragment.requireView().findViewById<ImageButton>(R.id.editDeckSettingsButton).visibility = View.GONE
        fragment.requireView().findViewById<TextView>(R.id.noCardsTextView).visibility = View.VISIBLE
        val button = fragment.requireView().findViewById<MaterialButton>(R.id.goBackButton)
        button.visibility = View.VISIBLE
        // The back button gets its click listener only on this path.
        button.setOnClickListener(BackButtonListener(fragment))
    }
}
