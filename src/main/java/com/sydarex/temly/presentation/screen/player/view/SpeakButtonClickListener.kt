/*
 * Maps the speaking status captured at construction to a click action: Mute while speaking,
 * Restart when not speaking, and a direct retry through PlayerFragment when speech is unavailable.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import app.player.state.PlayerAction
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus.CannotSpeak
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus.NotSpeaking
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus.Speaking

class SpeakButtonClickListener(
    private val status: SpeakingStatus,
    private val fragment: PlayerFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The status never changes for one listener, so a fresh listener must be installed
        // whenever the status changes.
        when(status) {
            Speaking -> fragment.presenter?.postEvent(PlayerAction.Mute)
            NotSpeaking -> fragment.presenter?.postEvent(PlayerAction.Restart)
            CannotSpeak -> PlayerFragment.retrySpeaking(fragment)
        }
    }
}
