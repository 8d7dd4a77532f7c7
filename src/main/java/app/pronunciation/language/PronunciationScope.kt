/*
 * Assembles the pronunciation feature's objects for one scope: a screen-state provider, a
 * favorites store and loader, then a controller and view model. The companion creates scopes with
 * or without a starting tip state and, on release, stops the app-wide speaker and clears the
 * controller.
 */
package app.pronunciation.language

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.deck.settings.FavoriteLanguagesStore
import app.persistence.shortterm.PronunciationScreenStateProvider
import app.sync.languages.FavoriteLanguagesLoader
import com.sydarex.temly.presentation.screen.pronunciation.PronunciationViewModel
import soldatro.presets.ScopeRegistry

class PronunciationScope private constructor(
        initialScreenState: TipFlowMaker? = null
) {

    private val settings = PronunciationScreenStateProvider(AppContainer.getInstance().json, AppContainer.getInstance().database)

    // Without an initial state the provider supplies one
    private val screenState = initialScreenState ?: settings.getState()

    /**
     * requireScope is called during construction, so an enclosing scope with deck settings must
     * already be registered.
     */
    private val favoriteStore = FavoriteLanguagesStore(ScopeRegistry.requireScope().deckSettings)

    private val favorites = FavoriteLanguagesLoader(AppContainer.getInstance().database).getState()

    /**
     * The controller and view model receive the same screenState and favorites instances.
     */
    val controller = PronunciationController(
            favoriteStore,
            this.screenState,
            favorites,
            AppContainer.getInstance().navigator,
            AppContainer.getInstance().bootstrapper,
            settings
    )

    val viewModel = PronunciationViewModel(
            deckSettingsState = ScopeRegistry.requireScope().deckSettings.deckState,
            speakerImpl = AppContainer.getInstance().speaker,
            screenState = this.screenState,
            pronunciationPreference = favorites
    )

    companion object : ScopeHolder<PronunciationScope>() {

        // Used when a caller already has tip state; the no-argument override lets the provider
        // load it instead.
        fun createScope(initialScreenState: TipFlowMaker): PronunciationScope =
                PronunciationScope(initialScreenState)

        override fun createScope(): PronunciationScope =
                PronunciationScope()

        override fun onScopeReleased(diScope: PronunciationScope) {
            AppContainer.getInstance().speaker.stop()
            diScope.controller.clear()
        }
    }
}
