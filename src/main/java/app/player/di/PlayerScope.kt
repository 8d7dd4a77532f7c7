/*
 * Builds and holds the player's object graph: a stored question state, a stored screen state, one
 * PlayerEditor engine, and the controllers, notifier and view models that share that engine and
 * one StateStore. The companion tracks two flags, service running and activity visible, and
 * re-checks them on every change so the scope is initialized while either holds and cleared when
 * neither does. A scope can also be seeded directly, which skips both storage reads. Property
 * initializers run top to bottom, so the stores must come before the states read from them and the
 * engine before everything wired to it.
 */
package app.player.di

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import app.cards.state.PlaybackNotifier
import app.core.base.BusinessLogicDispatchers
import app.persistence.shortterm.SerializerStateProvider
import app.persistence.shortterm.StateStore
import app.player.state.PlaybackController
import app.player.state.PlayerScreenState
import com.sydarex.temly.presentation.screen.player.service.PlayerServiceController
import com.sydarex.temly.presentation.screen.player.service.PlayerServiceModel
import com.sydarex.temly.presentation.screen.player.view.PlayerViewModel
import kotlinx.coroutines.SupervisorJob

class PlayerScope private constructor(
    initialPlayerState: PlayerEditor.ExerciseQuestionState? = null,
    initialViewState: PlayerScreenState? = null
) {


    companion object Factory : ScopeHolder<PlayerScope>() {

        /**
         * These backing fields are changed only through the public setters, so refresh runs after
         * every change.
         */
        private var serviceRunning: Boolean = false
        private var activityVisible: Boolean = false

        /**
         * Assigning this, even the value it already has, triggers refresh.
         */
        var isServiceRunning: Boolean
            get() = serviceRunning
            set(value) {
                serviceRunning = value
                refresh()
            }

        var isActivityVisible: Boolean
            get() = activityVisible
            set(value) {
                activityVisible = value
                refresh()
            }

        // The scope is kept alive while either the activity is visible or the service runs.
        private fun refresh() {
            when {
                // For example, with the activity hidden but the service still running, the second
                // operand is true, so the scope is initialized instead of cleared.
                isActivityVisible || isServiceRunning -> initializeAsync()
                isActivityVisible || isServiceRunning -> {} // do nothing
                else -> clear()
            }
        }


        /**
         * Seeds the scope with the given state and a fresh PlayerScreenState, so neither is loaded
         * from storage, and makes it the current scope, which the player screen and service await.
         */
        fun createForState(initialPlayerState: PlayerEditor.ExerciseQuestionState): PlayerScope {
            return PlayerScope(initialPlayerState, PlayerScreenState()).also { scope = it }
        }

        /**
         * Releases the engine and disposes of the three components built on it when the holder
         * drops this scope.
         */
        override fun onScopeReleased(diScope: PlayerScope) {

            diScope.playbackEngine.release()
            diScope.serviceController.dispose()
            diScope.playbackController.dispose()
            diScope.playbackCoordinator.release()
        }

        /**
         * The default scope has no seed, so both states are read from storage.
         */
        override fun createScope(): PlayerScope {
            return PlayerScope()
        }
    }


    /**
     * The service controller, playback controller and notifier all receive this same store under
     * the "PlayerState" key.
     */
    val stateStore = StateStore(
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database,
        prefs = AppContainer.getInstance().globalState,
        userKey = "PlayerState",
    )

    /**
     * This must come after stateStore because initializers run in order; a seeded state skips the
     * load entirely.
     */
    val playerState: PlayerEditor.ExerciseQuestionState = initialPlayerState ?: stateStore.load()


    /**
     * Holds PlayerScreenState under a key equal to that class's simple name.
     */
    private val stateHolder: SerializerStateProvider<PlayerScreenState> = SerializerStateProvider(
        serializer = PlayerScreenState.serializer(),
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database,
        key = PlayerScreenState::class.simpleName!!

    )

    /**
     * Any failure while reading the stored screen state falls back to a default PlayerScreenState,
     * so creating the scope does not fail.
     */
    private val viewState: PlayerScreenState = initialViewState ?: runCatching { stateHolder.getState() }.getOrElse { PlayerScreenState() }

    private val audioFocusManager = AppContainer.getInstance().audioFocusManager

    /**
     * The SupervisorJob parent on the business-logic dispatcher keeps one failing child coroutine
     * from cancelling its siblings.
     */
    val playbackEngine = PlayerEditor(
        status = playerState,
        prefs = AppContainer.getInstance().globalState,
        speaker = AppContainer.getInstance().speaker,
        parent = SupervisorJob() + BusinessLogicDispatchers.dispatcher
    )

    val cardAppearance = AppContainer.getInstance().cardAppearance

    val serviceController = PlayerServiceController(
        exerciseEditor = playbackEngine,
        audioFocusManager = audioFocusManager,
        appOpenRequester = AppContainer.getInstance().bootstrapper,
        stateStore = stateStore
    )

    /**
     * The service model and view model get the same playerState reference that the engine edits.
     */
    val serviceModel = PlayerServiceModel(
        playerState = playerState
    )

    /**
     * This controller takes both stores: stateStore for the question state and stateHolder for the
     * screen state.
     */
    val playbackController = PlaybackController(
        player = playbackEngine,
        audioFocusManager = audioFocusManager,
        prefs = AppContainer.getInstance().globalState,
        navigator = AppContainer.getInstance().navigator,
        state = viewState,
        appOpenRequester = AppContainer.getInstance().bootstrapper,
        stateStore = stateStore,
        stateProvider = stateHolder
    )

    val viewModel: PlayerViewModel = PlayerViewModel(
        playerState = playerState,
        speakerImpl = AppContainer.getInstance().speaker,
        globalState = AppContainer.getInstance().globalState,
    )

    val playbackCoordinator = PlaybackNotifier(
        player = playbackEngine,
        appOpenRequester = AppContainer.getInstance().bootstrapper,
        stateStore = stateStore
    )

}
