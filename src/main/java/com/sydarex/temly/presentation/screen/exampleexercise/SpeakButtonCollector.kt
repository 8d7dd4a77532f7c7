/*
 * Reconfigures the speak button for each speaking status, setting icon, tint, click listener,
 * content description, tooltip and visibility in that order, and does nothing once the scope is
 * inactive. Any status other than CannotSpeak also dismisses the speak error popup if one exists.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.widget.ImageButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.common.setImageTintRes
import com.sydarex.temly.presentation.common.showTooltip
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Collector for speak button state.
 */
class SpeakButtonCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<SpeakingStatus> {
    override suspend fun emit(value: SpeakingStatus) {
        if (!scope.isActive) return

        val status = value
        val button = fragment.findCachedViewById(R.id.speakButton) as ImageButton

        button.setImageResource(
            when (status) {
                SpeakingStatus.Speaking -> R.drawable.ic_round_volume_off_24
                SpeakingStatus.NotSpeaking -> R.drawable.ic_round_volume_up_24
                SpeakingStatus.CannotSpeak -> R.drawable.ic_volume_error_24
            }
        )

        // Only CannotSpeak gets the issue tint; the other two statuses share the control panel
        // icon colour.
        button.setImageTintRes(
            when (status) {
                SpeakingStatus.CannotSpeak -> R.color.issue
                else -> R.color.icon_on_control_panel
            }
        )

        // A fresh listener is built on each emission, so a click acts on the status shown at that
        // moment.
        button.setOnClickListener(ExampleExerciseFragment.SpeakButtonClickListener(status, fragment))

        // The when picks a string resource id, which the fragment resolves into text.
        button.contentDescription =
            when (status) {
                SpeakingStatus.Speaking -> R.string.description_stop_speaking_button
                SpeakingStatus.NotSpeaking -> R.string.description_speak_button
                SpeakingStatus.CannotSpeak -> R.string.description_cannot_speak_button
            }.let { fragment.getString(it) }

        button.showTooltip()
        button.makeVisible()

        // For CannotSpeak the popup is left as it is; for the other statuses it is dismissed only
        // when the nullable field holds one.
        if (status != SpeakingStatus.CannotSpeak) {
            fragment.speakErrorPopupWindow?.dismiss()
        }
    }
}
