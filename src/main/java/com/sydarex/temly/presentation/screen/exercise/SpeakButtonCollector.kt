/*
 * Renders the speak button for each SpeakingStatus. The icon, tint, click listener and content
 * description all come from the same status, and then the tooltip call runs and the button is made
 * visible. CannotSpeak gets an error icon and the issue tint. Any other status also dismisses the
 * fragment's speech popup. Nothing happens once the collecting scope is inactive.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.common.setImageTintRes
import com.sydarex.temly.presentation.common.showTooltip
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class SpeakButtonCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<SpeakingStatus> {
    override suspend fun emit(value: SpeakingStatus) {
        if (scope.isActive) {
            val status = value
            (fragment.findCachedViewById(R.id.speakButton) as ImageButton).apply {
                when (status) {
                    SpeakingStatus.Speaking -> setImageResource(R.drawable.ic_round_volume_off_24)
                    SpeakingStatus.NotSpeaking -> setImageResource(R.drawable.ic_round_volume_up_24)
                    SpeakingStatus.CannotSpeak -> setImageResource(R.drawable.ic_volume_error_24)
                }
                setImageTintRes(
                    when (status) {
                        SpeakingStatus.CannotSpeak -> R.color.issue
                        else -> R.color.icon_on_control_panel
                    }
                )
                // The listener is built with the status it was given, so each emission replaces it
                // and clicks stay matched to the icon now shown.
                setOnClickListener(SpeakClickListener(status, fragment))
                contentDescription = fragment.getString(
                    when (status) {
                        SpeakingStatus.Speaking -> R.string.description_stop_speaking_button
                        SpeakingStatus.NotSpeaking -> R.string.description_speak_button
                        SpeakingStatus.CannotSpeak -> R.string.description_cannot_speak_button
                    }
                )
                showTooltip()
                makeVisible()
                // Only CannotSpeak leaves the popup alone; a null speechPopup is skipped by the
                // safe call.
                if (status != SpeakingStatus.CannotSpeak) {
                    fragment.speechPopup?.dismiss()
                }
            }
        }
    }
}
