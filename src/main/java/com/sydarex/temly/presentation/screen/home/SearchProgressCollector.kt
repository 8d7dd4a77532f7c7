/*
 * Shows the search progress bar while the flow emits true and hides it on false.
 */
package com.sydarex.temly.presentation.screen.home

import android.view.View
import android.widget.ProgressBar
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class SearchProgressCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val progress = fragment.requireView().findViewById<ProgressBar>(R.id.searchProgressBar)
            // INVISIBLE keeps the bar's layout space, so hiding it does not shift nearby views,
            // unlike the GONE used by the other collectors.
            progress.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
    }
}
