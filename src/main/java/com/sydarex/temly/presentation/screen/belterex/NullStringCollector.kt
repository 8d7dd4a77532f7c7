/*
 * Marks the null string field as selected when a null string is set and clears it when the value
 * is null. Nothing changes once the collecting scope is inactive.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.EditText
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class NullStringCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (scope.isActive) {
            fragment.requireView().findViewById<EditText>(R.id.nullStringEditText).isSelected = value != null
        }
    }
}
