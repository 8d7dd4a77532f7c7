/*
 * Collects a flow of text values in the caller's scope and writes each one into the given
 * TextView.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectText(flow: Flow<Any?>, textView: TextView) {
    flow.collect(TextViewCollector(this, textView))
}
