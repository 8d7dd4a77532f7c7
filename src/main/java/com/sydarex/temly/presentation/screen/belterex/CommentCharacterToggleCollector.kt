/*
 * Shows whether a comment character is set by selecting either the text field or the disabled
 * button.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.widget.EditText
import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class CommentCharacterToggleCollector(
    private val scope: CoroutineScope,
    private val fragment: BelteRexFragment
) : FlowCollector<Char?> {
    override suspend fun emit(value: Char?) {
        // A value such as '#' selects the field and clears the button, while null does the
        // reverse; nothing changes after the scope is cancelled.
        if (scope.isActive) {
            fragment.requireView().findViewById<EditText>(R.id.commentCharacterEditText).isSelected = value != null
            fragment.requireView().findViewById<TextView>(R.id.disabledCommentCharacterButton).isSelected = value == null
        }
    }
}
