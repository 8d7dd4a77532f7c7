/*
 * Mirrors a Boolean setting onto a yes/no button pair so that exactly one of them appears
 * selected.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class AllowDuplicateHeaderNamesToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Updates are skipped once the scope is cancelled, and requireView throws if the fragment
        // has no view.
        if (scope.isActive) {
            // true selects yes and clears no; false does the reverse.
            fragment.requireView().findViewById<TextView>(R.id.yesAllowDuplicateHeaderNamesButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noAllowDuplicateHeaderNamesButton).isSelected = !value
        }
    }
}
