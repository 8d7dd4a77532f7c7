/*
 * Keeps five quote mode buttons in step with the chosen Commons CSV quote mode, selecting each
 * button only when its constant matches. The five buttons cover all five QuoteMode constants, and
 * null counts as minimal, so every emitted value selects exactly one button.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import org.apache.commons.csv.QuoteMode

class QuoteModeCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<QuoteMode?> {
    override suspend fun emit(value: QuoteMode?) {
        if (scope.isActive) {
            val quoteMode = value
            // Each line tests one constant; for example, NON_NUMERIC selects only the non-numeric
            // button and clears the other four.
            fragment.requireView().findViewById<TextView>(R.id.allQuoteModeButton).isSelected = quoteMode == QuoteMode.ALL
            fragment.requireView().findViewById<TextView>(R.id.allNonNullQuoteModeButton).isSelected = quoteMode == QuoteMode.ALL_NON_NULL
            // No quote mode set means the default, minimal quoting
            fragment.requireView().findViewById<TextView>(R.id.minimalQuoteModeButton).isSelected = quoteMode == QuoteMode.MINIMAL || quoteMode == null
            fragment.requireView().findViewById<TextView>(R.id.nonNumericQuoteModeButton).isSelected = quoteMode == QuoteMode.NON_NUMERIC
            fragment.requireView().findViewById<TextView>(R.id.noneQuoteModeButton).isSelected = quoteMode == QuoteMode.NONE
        }
    }
}
