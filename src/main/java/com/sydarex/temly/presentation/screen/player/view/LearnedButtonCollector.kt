/*
 * Rebuilds the mark-as-learned button for each emitted learned flag. The icon, content description
 * and click listener are all chosen from that flag, then showTooltip is called on the button.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.showTooltip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class LearnedButtonCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!scope.isActive) return
        val isLearned = value as Boolean
        val button = fragment.requireView().findViewById<ImageButton>(R.id.markAsLearnedButton)
        button.setImageResource(
            if (isLearned) R.drawable.ic_mark_as_unlearned else R.drawable.ic_mark_as_learned
        )
        // Each emission attaches a fresh ToggleClickListener built with the current flag, so a
        // click always gets the flag that was emitted last.
        button.setOnClickListener(ToggleClickListener(fragment, isLearned))
        button.contentDescription = fragment.getString(
            if (isLearned) R.string.description_mark_as_unlearned_button else R.string.description_mark_as_learned_button)
        button.showTooltip()
    }
}
