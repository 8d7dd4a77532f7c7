/*
 * Keeps the auto-flush yes/no buttons in step with each emitted Boolean: true selects yes, false
 * selects no, and nothing changes once the scope is inactive.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class AutoFlushCollector (
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Guards requireView, which throws when the fragment has no view.
        if (!scope.isActive) return
        fragment.requireView().findViewById<TextView>(R.id.yesAutoFlushButton).isSelected = value
        fragment.requireView().findViewById<TextView>(R.id.noAutoFlushButton).isSelected = !value
    }
}
