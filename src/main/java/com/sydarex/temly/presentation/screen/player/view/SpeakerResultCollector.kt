/*
 * Tells the user when speech fails: a SpeakFailed or AudioFocusDenied result sets the matching
 * error text on the fragment's toast and shows it. Any result that arrives after the scope stops
 * being active is ignored.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.SpeakerImpl
import com.sydarex.temly.presentation.common.SpeakerImpl.SpeakResult.AudioFocusDenied
import com.sydarex.temly.presentation.common.SpeakerImpl.SpeakResult.SpeakFailed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class SpeakerResultCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<SpeakerImpl.SpeakResult> {
    override suspend fun emit(value: SpeakerImpl.SpeakResult) {
        if (!scope.isActive) return
        // Only these two results produce a message; every other SpeakResult falls to the empty
        // else branch.
        when (value) {
            SpeakFailed -> {
                val toast = fragment.toast
                toast.setText(R.string.error_message_failed_to_speak)
                toast.show()
            }
            AudioFocusDenied -> {
                val toast = fragment.toast
                toast.setText(R.string.error_message_cannot_get_audio_focus)
                toast.show()
            }
            else -> {}
        }
    }
}
