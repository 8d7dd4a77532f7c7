/*
 * Updates the play button for each emitted playing flag. The flag picks the pause or play icon and
 * the description, and it is passed to a new RepeatToggleClickListener.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.showTooltip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class PlayButtonCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!scope.isActive) return
        val isPlaying = value as Boolean
        // Bars are hidden when playback starts. A false value does not show them again here.
        if (isPlaying) PlayerFragment.hideBars(fragment)
        val button = fragment.requireView().findViewById<ImageButton>(R.id.playButton)
        // keepScreenOn keeps the display awake while this button is visible and the last flag was
        // true.
        button.keepScreenOn = isPlaying
        button.setImageResource(
            if (isPlaying) R.drawable.ic_pause_28 else R.drawable.ic_play_28
        )
        button.setOnClickListener(RepeatToggleClickListener(fragment, isPlaying))
        button.contentDescription = fragment.getString(
            if (isPlaying) R.string.description_pause_button else R.string.description_resume_button)
        button.showTooltip()
    }
}
