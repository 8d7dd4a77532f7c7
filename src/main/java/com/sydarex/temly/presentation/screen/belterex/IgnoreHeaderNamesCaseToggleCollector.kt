/*
 * Keeps the yes/no header-case buttons matched to the setting, with exactly one selected.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class IgnoreHeaderNamesCaseToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // No update happens after the scope is cancelled; true selects yes and clears no, false
        // does the reverse, and requireView throws without a view.
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.yesIgnoreHeaderNamesCaseButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noIgnoreHeaderNamesCaseButton).isSelected = !value
        }
    }
}
