/*
 * Switches the exercise screen to its empty state when the flow reports that there are no cards.
 * Only false is acted on, so true leaves every view as it is, and a true after a false does not
 * bring back the hidden controls. Each view is looked up again through requireView, which throws
 * if the fragment has no view at that moment.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class HasCardsCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // No cards: hide the exercise controls and show the empty state with a way back
        if (scope.isActive && !value) {
            fragment.requireView().findViewById<View>(R.id.gradeButton).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.markAsLearnedButton).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.speakFrame).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.timerButton).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.hintButton).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.editCardButton).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.editDeckSettingsButton).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.positionTextView).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.progressBarForViewPager2).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.noCardsTextView).visibility = View.VISIBLE
            fragment.requireView().findViewById<View>(R.id.goBackButton).visibility = View.VISIBLE
            // The back button gets its listener only here, so it responds only after the empty
            // state has been shown.
            fragment.requireView().findViewById<View>(R.id.goBackButton)
                .setOnClickListener(GoBackClickListener(fragment))
        }
    }
}
