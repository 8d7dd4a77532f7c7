/*
 * Builds, for one plan screen session, the presenter, the view model and an example player over
 * the deck's cards. The presenter and view model share the same screen and dialog state objects.
 * Releasing the scope disposes the presenter and the example player, then releases the player
 * editor.
 */
package app.presentation.pronunciationplan

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.core.base.BusinessLogicDispatchers
import app.persistence.shortterm.StateStore
import app.persistence.shortterm.PronunciationEventDialogStateProvider
import app.persistence.shortterm.PronunciationPlanScreenStateProvider
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerItem
import com.sydarex.temly.presentation.screen.exampleplayer.ExamplePlayerController
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationPlanViewModel
import kotlinx.coroutines.SupervisorJob
import soldatro.presets.ScopeRegistry

/**
 * The pronunciation plan screen and its event dialog share this scope.
 */
class PronunciationPlanScope private constructor(initialScreenState: PronunciationScreenState? = null) {

    /**
     * Both providers read their state from the database as JSON, and they are also passed to the
     * presenter as StateHolders so its onActive writes the states back.
     */
    private val screenStateProvider = PronunciationPlanScreenStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
    )

    private val dialogStateProvider = PronunciationEventDialogStateProvider(
        AppContainer.getInstance().json,
        AppContainer.getInstance().database,
    )

    private val screenState = initialScreenState ?: screenStateProvider.getState()

    /**
     * A scope made by create starts with an empty dialog. A scope from createScope reads both
     * states back, so the dialog matches the restored screen.
     */
    private val dialogState =
        if (initialScreenState != null) PronunciationDialogState() else dialogStateProvider.getState()

    val presenter = PronunciationPlanPresenter(
        ScopeRegistry.requireScope().deckSettings,
        screenState,
        dialogState,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper,
        screenStateProvider,
        dialogStateProvider,
    )

    /**
     * The view model reads the deck through deckSettings.deckState and shows the same state
     * objects that the presenter changes.
     */
    val viewModel = PronunciationPlanViewModel(ScopeRegistry.requireScope().deckSettings.deckState, screenState, dialogState)

    /**
     * The example player plays the deck's cards through the plan being edited.
     */
    val examplePlayerEditor = ScopeRegistry.requireScope().deckSettings.deck().let { deck ->
        PlayerEditor(
            status = PlayerEditor.ExerciseQuestionState(deck.cards.map { PlayerItem(it, deck, false) }),
            prefs = AppContainer.getInstance().globalState,
            speaker = AppContainer.getInstance().speaker,
            parent = SupervisorJob() + BusinessLogicDispatchers.dispatcher
        )
    }

    /**
     * The example player's own key, "ExamplePlayerState", keeps its queue apart from the main
     * player's default "PlayerState".
     */
    val examplePlayer = ExamplePlayerController(
        examplePlayerEditor,
        AppContainer.getInstance().audioFocusManager,
        StateStore(
            json = AppContainer.getInstance().json,
            database = AppContainer.getInstance().database,
            prefs = AppContainer.getInstance().globalState,
            userKey = "ExamplePlayerState",
        )
    )

    companion object Factory : ScopeHolder<PronunciationPlanScope>() {
        fun create(initialScreenState: PronunciationScreenState) = PronunciationPlanScope(initialScreenState)

        override fun createScope() = PronunciationPlanScope()

        // The editor is released last, after both stores that use it have been disposed.
        override fun onScopeReleased(scope: PronunciationPlanScope) {
            scope.presenter.dispose()
            scope.examplePlayer.dispose()
            scope.examplePlayerEditor.release()
        }
    }
}
