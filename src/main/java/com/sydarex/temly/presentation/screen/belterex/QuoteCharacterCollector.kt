/*
 * Shows whether a quote character is set by toggling two views' selected state: the quote field is
 * selected for a character, and the disabled button for null.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.EditText
import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class QuoteCharacterCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Char?> {
    override suspend fun emit(value: Char?) {
        // After every active emit, exactly one of the two views is selected.
        if (scope.isActive) {
            fragment.requireView().findViewById<EditText>(R.id.quoteCharacterEditText).isSelected = value != null
            fragment.requireView().findViewById<TextView>(R.id.disabledQuoteCharacterButton).isSelected = value == null
        }
    }
}
