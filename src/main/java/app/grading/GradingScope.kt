/*
 * Builds the grading screen's dependencies: a state provider over the app container's JSON and
 * database, the screen state, a deck-settings repository, and a presenter and view model that
 * receive the same screenState instance. Properties initialize top to bottom, so the provider must
 * stay above screenState, and screenState above both consumers. Releasing the scope releases the
 * presenter.
 */
package app.grading

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.deck.settings.DeckSettingsRepository
import soldatro.presets.ScopeRegistry
import app.persistence.shortterm.GradingScreenStateProvider
import com.sydarex.temly.presentation.screen.grading.GradingScreenState
import com.sydarex.temly.presentation.screen.grading.GradingViewModel

class GradingScope private constructor(initialScreenState: GradingScreenState? = null) {

    companion object Factory : ScopeHolder<GradingScope>() {

        override fun createScope() = GradingScope()

        fun createWithState(initialScreenState: GradingScreenState) = GradingScope(initialScreenState)

        override fun onScopeReleased(diScope: GradingScope) {
            diScope.presenter.release()
        }
    }

    private val provider = GradingScreenStateProvider(
        json = AppContainer.getInstance().json,
        database = AppContainer.getInstance().database
    )

    /**
     * A passed-in state takes precedence, so the provider is read only when none was given, as
     * with createScope.
     */
    private val screenState: GradingScreenState = initialScreenState ?: provider.getState()

    private val repository = DeckSettingsRepository(ScopeRegistry.requireScope().deckSettings)

    val presenter = GradingPresenter(
        repository,
        screenState,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper
    )

    val viewModel = GradingViewModel(
        model = ScopeRegistry.requireScope().deckSettings.deckState,
        screenState = screenState
    )
}
