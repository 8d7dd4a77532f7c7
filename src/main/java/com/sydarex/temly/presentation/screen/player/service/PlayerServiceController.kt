/*
 * Turns notification button events into player actions. A pause stops the editor, gives up audio
 * focus and runs the startup task. A resume calls play only when audio focus is granted, and
 * otherwise sends the CannotGetAudioFocus command. Whenever the store becomes active, the editor's
 * current state is saved to the short-term StateStore.
 */
package com.sydarex.temly.presentation.screen.player.service

import app.core.base.StartupTask
import app.core.presenter.BaseStore
import app.persistence.shortterm.StateStore
import app.player.notification.NotificationState
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.presentation.common.AudioFocusManager

/**
 * The player service's store: the notification's pause (Hidden) and resume (Visible) buttons.
 */
class PlayerServiceController(
    private val exerciseEditor: PlayerEditor,
    private val audioFocusManager: AudioFocusManager,
    private val appOpenRequester: StartupTask,
    private val stateStore: StateStore,
) : BaseStore<NotificationState, PlayerServiceController.Command>() {

    sealed class Command {
        object CannotGetAudioFocus : Command()
    }

    override fun handleEvent(event: NotificationState) {
        when (event) {
            NotificationState.Hidden -> {
                exerciseEditor.pause()
                // Released under the same FOCUS_TAG that the resume branch requests it with.
                audioFocusManager.release(FOCUS_TAG)
                appOpenRequester.execute()
            }
            NotificationState.Visible -> {
                // Play is never reached without focus; a refused request leaves the player paused.
                if (audioFocusManager.requestFocus(FOCUS_TAG)) {
                    exerciseEditor.play()
                } else {
                    sendCommand(Command.CannotGetAudioFocus)
                }
            }
        }
    }

    override fun onActive() {
        stateStore.save(exerciseEditor.state)
    }

    private companion object {
        const val FOCUS_TAG = "Player"
    }
}
