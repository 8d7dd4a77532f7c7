/*
 * Writes each CharSequence from a flow into a TextView as its text, dropping values once the
 * collecting scope has stopped being active.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class TextCollector(
    private val scope: CoroutineScope,
    private val view: TextView
) : FlowCollector<CharSequence> {

    override suspend fun emit(value: CharSequence) {
        if (!scope.isActive) return

        view.text = value
    }
}
