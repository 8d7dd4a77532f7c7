/*
 * Connects UI player events to a PlayerEditor and keeps audio focus in step with playback.
 * handleEvent maps each event to a player call, and Play and Resume first ask for focus.
 * Coroutines in scope watch player and focus state: one forwards positions while playing, one
 * pauses or resumes on focus changes, and one requests or releases focus as isPlaying flips. The
 * focus and isPlaying watchers share pausedByFocus.
 */
package com.sydarex.temly.presentation.screen.exampleplayer

import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerEditor.ExerciseQuestionState
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.shared.core.presentation.event.player.PlayerEvent
import com.sydarex.temly.presentation.common.AudioFocusManager
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ExamplePlayerController(
    private val player: PlayerEditor,
    private val audioFocusManager: AudioFocusManager,
    private val playerStateProvider: StateHolder<ExerciseQuestionState>
) : BaseStore<PlayerEvent, ExamplePlayerController.PlaybackState>() {

    // Set when a transient focus loss paused running playback, so it resumes on focus gain
    private var pausedByFocus = false

    init {
        // Position updates are only reported while playing
        combineTransform<Int, Boolean, PlaybackState.PositionUpdate>(
            player.state.observe(ExerciseQuestionState::currentPosition),
            player.state.observe(ExerciseQuestionState::isPlaying)
        ) { position, isPlaying ->
            if (isPlaying) emit(PlaybackState.PositionUpdate(position))
        }
            .onEach { sendCommand(it) }
            .launchIn(scope)

        scope.launch {
            audioFocusManager.state.observe(AudioFocusManager.Holder::audioFocusState).collect { focusState ->
                if (!isActive) return@collect

                when (focusState) {
                    AudioFocusManager.AudiofocusState.GAIN -> {
                        if (pausedByFocus) {
                            pausedByFocus = false
                            player.play()
                        }
                    }

                    AudioFocusManager.AudiofocusState.LOSS -> {
                        // Clearing the flag stops a later GAIN from restarting playback and lets
                        // the isPlaying watcher release focus once the pause lands.
                        pausedByFocus = false
                        player.pause()
                    }

                    AudioFocusManager.AudiofocusState.LOSS_TRANSIENT -> {
                        // Set before pause() so that when isPlaying turns false the flag is
                        // already true and focus is kept; only playback that was actually running
                        // resumes on GAIN.
                        pausedByFocus = player.state.isPlaying
                        player.pause()
                    }

                    else -> {}
                }
            }
        }

        scope.launch {
            player.state.observe(ExerciseQuestionState::isPlaying).collect { isPlaying ->
                if (!isActive) return@collect

                if (isPlaying) {
                    // Covers every start of playback, including the play() on GAIN; a refusal
                    // pauses again.
                    val granted = audioFocusManager.requestFocus("Player")
                    if (!granted) player.pause()
                } else if (!pausedByFocus) {
                    audioFocusManager.release("Player")
                }
            }
        }
    }

    private fun requestPlayback() {
        val granted = audioFocusManager.requestFocus("Player")
        if (granted) {
            player.play()
        } else {
            // The player is left untouched and the view is told playback is stopped.
            sendCommand(PlaybackState.Stopped)
        }
    }

    override fun dispose() {
        super.dispose()

        // Released after the base dispose, whether or not focus is currently held.
        audioFocusManager.release("Player")
    }

    override fun onActive() {
        // Publishes the player's state to the shared provider each time the store becomes active.
        playerStateProvider.setState(player.state)
    }

    override fun handleEvent(event: PlayerEvent) {
        when (event) {
            PlayerEvent.Play -> requestPlayback()
            PlayerEvent.Pause -> player.pause()
            is PlayerEvent.Seek -> player.seekTo(event.position)
            PlayerEvent.Rewind -> player.rewind()
            PlayerEvent.FastForward -> player.fastForward()
            // Interrupt and Suspend pause without setting pausedByFocus, so focus is released and
            // only Resume restarts playback.
            PlayerEvent.Interrupt -> player.pause()
            PlayerEvent.Resume -> requestPlayback()
            PlayerEvent.Suspend -> player.pause()
        }
    }

    sealed class PlaybackState {
        class PositionUpdate(val position: Int) : PlaybackState()
        object Stopped : PlaybackState()
    }
}
