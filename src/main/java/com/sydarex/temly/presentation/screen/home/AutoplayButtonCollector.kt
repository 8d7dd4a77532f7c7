/*
 * Mirrors a Boolean flow onto the autoplay button. Each value shows or removes the button, then
 * asks the fragment to refresh its exercise controls so they match the new visibility.
 */
package com.sydarex.temly.presentation.screen.home

import android.view.View
import com.sydarex.temly.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class AutoplayButtonCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val autoplayButton = fragment.requireView().findViewById<MaterialButton>(R.id.autoplayButton)
            // GONE rather than INVISIBLE, so a false value also frees the button's layout space.
            autoplayButton.visibility = if (value) View.VISIBLE else View.GONE
            fragment.updateExerciseControls()
        }
    }
}
