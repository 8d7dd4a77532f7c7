/*
 * Shows or hides the speak progress bar as Boolean values arrive, once it has checked that the
 * scope is still active.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import android.widget.ProgressBar
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class SpeakProgressCollector(private val scope: CoroutineScope, private val fragment: PlayerFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!scope.isActive) return
        val progressBar = fragment.requireView()
            .findViewById<ProgressBar>(R.id.speakProgressBar)
        // INVISIBLE keeps the bar's layout space, so nearby views stay in place when the bar
        // toggles.
        progressBar.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }
}
