/*
 * Suspends collecting a text flow into the given TextView until the flow completes or is
 * cancelled.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeText(
    flow: Flow<CharSequence>,
    view: TextView
) = flow.collect(TextCollector(scope = this, view = view))
