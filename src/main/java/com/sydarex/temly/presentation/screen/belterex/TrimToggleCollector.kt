/*
 * Reflects the trim setting on a yes/no button pair so that only one shows as selected.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class TrimToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Skipped after the scope is cancelled; false clears yes and selects no, and requireView
        // throws without a view.
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.yesTrimButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noTrimButton).isSelected = !value
        }
    }
}
