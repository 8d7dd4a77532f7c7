package app.player.state

import app.cards.GlobalState
import app.core.base.HelpNavigator
import app.core.base.StartupTask
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.laps.dialog.LapsDialogScope
import app.laps.dialog.LapsDialogState
import app.persistence.shortterm.StateStore
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.presentation.common.AudioFocusManager

/**
 * The player screen's store: turns the screen's actions into calls on the player, saves the player
 * and screen state after each one, and writes card changes (learned, grade) to the database.
 */
class PlaybackController(
    private val player: PlayerEditor,
    private val audioFocusManager: AudioFocusManager,
    private val prefs: GlobalState,
    private val navigator: HelpNavigator,
    private val state: PlayerScreenState,
    private val appOpenRequester: StartupTask,
    private val stateStore: StateStore,
    private val stateProvider: StateHolder<PlayerScreenState>,
) : BaseStore<PlayerAction, PlaybackController.State>() {

    /**
     * What the screen must show that is not part of the player's state.
     */
    sealed class State {
        object CannotGetAudioFocus : State()
    }

    override fun handleEvent(event: PlayerAction) {
        when (event) {
            PlayerAction.Open -> requestPlayback()
            PlayerAction.Unlock, PlayerAction.Mute -> pause()
            // Speaks the current card again from its start, then goes on.
            PlayerAction.Restart -> {
                player.seekTo(player.state.currentPosition)
                requestPlayback()
            }
            // Play again: a completed player starts over from the first card.
            PlayerAction.Cancel -> requestPlayback()
            PlayerAction.Dismiss -> {
                pause()
                navigator.goBack()
            }
            is PlayerAction.Seek -> player.seekTo(event.position)
            PlayerAction.Skip -> updateCurrentCard { it.isLearned = true }
            PlayerAction.Pause -> updateCurrentCard { it.isLearned = false }
            is PlayerAction.Rate -> updateCurrentCard { it.grade = event.grade }
            // Opens the laps dialog with the number of laps now set.
            PlayerAction.Lock -> navigator.showDialog {
                LapsDialogScope.create(
                    LapsDialogState(
                        isInfinitely = prefs.numberOfLapsInPlayer == Int.MAX_VALUE,
                        numberOfLapsInput = prefs.numberOfLapsInPlayer.takeIf { it != Int.MAX_VALUE }?.toString() ?: "1"
                    )
                ).also { LapsDialogScope.scope = it }
            }
        }
    }

    override fun onActive() {
        stateStore.save(player.state)
        stateProvider.setState(state)
    }

    private fun requestPlayback() {
        if (audioFocusManager.requestFocus(FOCUS_TAG)) {
            player.play()
        } else {
            sendCommand(State.CannotGetAudioFocus)
        }
    }

    private fun pause() {
        player.pause()
        audioFocusManager.release(FOCUS_TAG)
    }

    private fun updateCurrentCard(update: (app.cards.Card) -> Unit) {
        val item = player.state.playingCards.getOrNull(player.state.currentPosition) ?: return
        update(item.card)
        appOpenRequester.execute()
    }

    private companion object {
        const val FOCUS_TAG = "Player"
    }
}
