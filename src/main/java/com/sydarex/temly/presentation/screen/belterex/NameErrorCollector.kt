/*
 * Turns each name check result into the error shown on the name field. Ok clears the error, while
 * Occupied and Empty set a localized message from string resources.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.EditText
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.NameCheckResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class NameErrorCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<NameCheckResult> {
    override suspend fun emit(value: NameCheckResult) {
        // The when expression has no else branch, so a new NameCheckResult value fails to compile
        // until it gets a branch here.
        if (scope.isActive) fragment.requireView().findViewById<EditText>(R.id.belteRexNameEditText).error = when (value) {
            NameCheckResult.Ok -> null
            NameCheckResult.Occupied -> fragment.getString(R.string.error_message_occupied_name)
            NameCheckResult.Empty -> fragment.getString(R.string.error_message_empty_name)
        }
    }
}
