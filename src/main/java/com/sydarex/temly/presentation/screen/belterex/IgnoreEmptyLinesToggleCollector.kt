/*
 * Keeps the yes/no empty-lines buttons in step with the setting so that exactly one is selected.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class IgnoreEmptyLinesToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Skipped once the scope is cancelled; true selects yes and false selects no, and
        // requireView throws if the view is gone.
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.yesIgnoreEmptyLinesButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noIgnoreEmptyLinesButton).isSelected = !value
        }
    }
}
