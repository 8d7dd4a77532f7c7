/*
 * Shows the tip layout for true and sets it to GONE for false, which removes it from layout. The
 * change is skipped once the collecting scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.view.View
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class TipVisibilityCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) fragment.requireView().findViewById<View>(R.id.tipLayout).visibility = if (value) View.VISIBLE else View.GONE
    }
}
