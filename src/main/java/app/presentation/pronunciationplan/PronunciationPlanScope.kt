package app.presentation.pronunciationplan

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.persistence.shortterm.PronunciationEventDialogStateProvider
import app.persistence.shortterm.PronunciationPlanScreenStateProvider
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationPlanViewModel
import soldatro.presets.ScopeRegistry

/**
 * The pronunciation plan screen and its event dialog share this scope.
 */
class PronunciationPlanScope private constructor(initialScreenState: PronunciationScreenState? = null) {

    private val screenStateProvider = PronunciationPlanScreenStateProvider(
        AppContainer.getInstance().dispatcher,
        AppContainer.getInstance().baseComponent,
    )

    private val dialogStateProvider = PronunciationEventDialogStateProvider(
        AppContainer.getInstance().dispatcher,
        AppContainer.getInstance().baseComponent,
    )

    private val screenState = initialScreenState ?: screenStateProvider.getState()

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

    val viewModel = PronunciationPlanViewModel(ScopeRegistry.requireScope().deckSettings.deckState, screenState, dialogState)

    companion object Factory : ScopeHolder<PronunciationPlanScope>() {
        fun create(initialScreenState: PronunciationScreenState) = PronunciationPlanScope(initialScreenState)

        override fun createScope() = PronunciationPlanScope()

        override fun onScopeReleased(scope: PronunciationPlanScope) {
            scope.presenter.dispose()
        }
    }
}
