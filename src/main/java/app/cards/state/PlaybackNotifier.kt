/*
 * Saves the player's state through the state store whenever its cards, position, lap or completion
 * change, and runs the startup task each time playback stops. Both observations run in one scope,
 * and release() cancels that scope.
 */
package app.cards.state

import app.core.base.BusinessLogicDispatchers
import app.core.base.StartupTask
import app.persistence.shortterm.StateStore
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerEditor.ExerciseQuestionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Saves the player's queue and position whenever they change, so a restarted player goes on from
 * there, and writes the pending card changes when playback stops.
 */
class PlaybackNotifier(
    private val player: PlayerEditor,
    private val appOpenRequester: StartupTask,
    private val stateStore: StateStore,
) {
    /**
     * SupervisorJob keeps one failing collector from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + BusinessLogicDispatchers.dispatcher)

    init {
        // combine waits for a first value from each of the four flows, then fires on any later
        // change. The values themselves are dropped because the whole player state is saved each
        // time.
        combine(
            player.state.observe(ExerciseQuestionState::playingCards),
            player.state.observe(ExerciseQuestionState::currentPosition),
            player.state.observe(ExerciseQuestionState::currentLap),
            player.state.observe(ExerciseQuestionState::isCompleted),
        ) { _, _, _, _ -> }
            .onEach { stateStore.save(player.state) }
            .launchIn(scope)

        player.state.observe(ExerciseQuestionState::isPlaying)
            .onEach { isPlaying -> if (!isPlaying) appOpenRequester.execute() }
            .launchIn(scope)
    }

    fun release() {
        scope.cancel()
    }
}
