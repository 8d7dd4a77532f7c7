/*
 * Keeps the yes/no skip-header buttons matched to the setting, with one selected at a time.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class SkipHeaderRecordToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Skipped once the scope is cancelled; true selects yes and clears no, and requireView
        // throws if the fragment has no view.
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.yesSkipHeaderRecordButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noSkipHeaderRecordButton).isSelected = !value
        }
    }
}
