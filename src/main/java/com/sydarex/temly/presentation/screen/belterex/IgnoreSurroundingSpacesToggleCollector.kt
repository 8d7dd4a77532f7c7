/*
 * Keeps the yes/no surrounding-spaces buttons in step with the setting so that only one is
 * selected.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class IgnoreSurroundingSpacesToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Skipped once the scope is cancelled; false, for example, clears yes and selects no, and
        // requireView throws if the view is gone.
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.yesIgnoreSurroundingSpacesButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noIgnoreSurroundingSpacesButton).isSelected = !value
        }
    }
}
