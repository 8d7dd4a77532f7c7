/*
 * Writes each emitted value into one TextView and ignores values that arrive after the scope is
 * cancelled.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class TextViewCollector(
    private val scope: CoroutineScope,
    private val textView: TextView
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!scope.isActive) return
        // A null value clears the text.
        textView.text = value as CharSequence?
    }
}
