/*
 * Shows a nullable error message in the fragment's error text view. A null value hides the view
 * with GONE, and any other value shows the view with that text.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.view.View
import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class ErrorTextCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (scope.isActive) {
            fragment.requireView().findViewById<TextView>(R.id.errorTextView).visibility = if (value == null) View.GONE else View.VISIBLE
            // Text is set only for a non-null value, so hiding the view leaves the old message in
            // place; requireView throws if the fragment has no view.
            value?.let { fragment.requireView().findViewById<TextView>(R.id.errorTextView).text = value }
        }
    }
}
