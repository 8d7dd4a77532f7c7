/*
 * Redraws the speak button for each speaking status: the icon, tint, click action and
 * accessibility text all follow the status, then a tooltip is shown and the button is made
 * visible. Each emission installs a new SpeakButtonClickListener that holds the same status, so a
 * click acts on what the icon shows. Emissions that arrive after the scope stops being active are
 * skipped.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.setImageTintRes
import com.sydarex.temly.presentation.common.showTooltip
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus.CannotSpeak
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus.NotSpeaking
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus.Speaking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class SpeakingStatusCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<SpeakingStatus> {
    override suspend fun emit(value: SpeakingStatus) {
        if (!scope.isActive) return
        val button = fragment.requireView()
            .findViewById<ImageButton>(R.id.speakButton)
        val icon = when(value) {
            // The icon shows what a click does: volume off while speaking, because a click mutes,
            // and volume up when idle, because a click restarts.
            Speaking -> R.drawable.ic_round_volume_off_24
            NotSpeaking -> R.drawable.ic_round_volume_up_24
            CannotSpeak -> R.drawable.ic_volume_error_24
        }
        button.setImageResource(icon)
        // Only CannotSpeak gets the issue colour; the other two states share the normal
        // control-panel tint.
        val tint = when(value) {
            CannotSpeak -> R.color.issue
            else -> R.color.icon_on_control_panel
        }
        button.setImageTintRes(tint)
        button.setOnClickListener(SpeakButtonClickListener(value, fragment))
        val description = when (value) {
            Speaking -> fragment.getString(R.string.description_stop_speaking_button)
            NotSpeaking -> fragment.getString(R.string.description_speak_button)
            CannotSpeak -> fragment.getString(R.string.description_cannot_speak_button)
        }
        button.contentDescription = description
        button.showTooltip()
        button.makeVisible()
    }
}
