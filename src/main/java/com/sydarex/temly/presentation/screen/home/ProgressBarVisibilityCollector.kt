/*
 * Drives the progress bar frame from a Boolean flow. True shows it, and false sets it GONE so it
 * takes no layout space; no other fragment update follows.
 */
package com.sydarex.temly.presentation.screen.home

import android.view.View
import android.widget.LinearLayout
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Collector for showing or hiding the progress bar frame.
 */
class ProgressBarVisibilityCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val frame = fragment.requireView().findViewById<LinearLayout>(R.id.progressBarFrame)
            frame.visibility = if (value) View.VISIBLE else View.GONE
        }
    }
}
