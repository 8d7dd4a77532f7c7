/*
 * Drives a yes/no pair for trailing delimiters: true selects the yes button and false selects the
 * no button. Exactly one button of the pair is selected after each active emit.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class TrailingDelimiterCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.yesTrailingDelimiterButton).isSelected = value
            fragment.requireView().findViewById<TextView>(R.id.noTrailingDelimiterButton).isSelected = !value
        }
    }
}
