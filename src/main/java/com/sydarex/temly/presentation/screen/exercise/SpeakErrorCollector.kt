/*
 * Shows the fragment's error toast with a message for two speech failures, a failed speak and
 * denied audio focus. Every other SpeakResult goes to the empty else branch and shows nothing.
 * Nothing is shown once the collecting scope is inactive.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class SpeakErrorCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<SpeakerImpl.SpeakResult> {
    override suspend fun emit(value: SpeakerImpl.SpeakResult) {
        if (scope.isActive) {
            // Both failure branches set the text before calling show, so the toast shows the
            // message for the latest failure.
            when (value) {
                SpeakerImpl.SpeakResult.SpeakFailed ->
                    fragment.errorToast.apply {
                        setText(R.string.error_message_failed_to_speak)
                        show()
                    }
                SpeakerImpl.SpeakResult.AudioFocusDenied ->
                    fragment.errorToast.apply {
                        setText(R.string.error_message_cannot_get_audio_focus)
                        show()
                    }
                else -> {}
            }
        }
    }
}
