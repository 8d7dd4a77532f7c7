package app.pronunciation.language

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.deck.settings.FavoriteLanguagesStore
import app.persistence.shortterm.PronunciationScreenStateProvider
import app.sync.languages.FavoriteLanguagesLoader
import com.sydarex.temly.presentation.screen.pronunciation.PronunciationViewModel
import soldatro.presets.SoldaTroScope

/**
 * Private, so instances come only from the companion's createScope overloads.
 */
class PronunciationScope private constructor(
        initialScreenState: TipFlowMaker? = null
) {

    /**
     * Declared before screenState because properties initialize in order and screenState reads
     * this.
     */
    private val settings = PronunciationScreenStateProvider(AppContainer.instance.dispatcher, AppContainer.instance.domainComponent)

    // Without an initial state the provider supplies one
    private val screenState = initialScreenState ?: settings.getState()

    private val favoriteStore = FavoriteLanguagesStore(SoldaTroScope.requireScope().presets)

    private val favorites = FavoriteLanguagesLoader(AppContainer.instance.domainComponent).getState()

    /**
     * The controller and view model receive the same screenState and favorites objects.
     */
    val controller = PronunciationController(
            favoriteStore,
            this.screenState,
            favorites,
            AppContainer.instance.navigator,
            AppContainer.instance.bootstrapper,
            settings
    )

    val viewModel = PronunciationViewModel(
            scope = SoldaTroScope.requireScope().presets.dispatcher,
            textSynthesizer = AppContainer.instance.speaker,
            screenState = this.screenState,
            languages = favorites
    )

    companion object : ScopeHolder<PronunciationScope>() {

        fun createScope(initialScreenState: TipFlowMaker): PronunciationScope =
                PronunciationScope(initialScreenState)

        override fun createScope(): PronunciationScope =
                PronunciationScope()

        // The speaker belongs to AppContainer and outlives this scope, so its speech is stopped
        // here.
        override fun destroy(diScope: PronunciationScope) {
            AppContainer.instance.speaker.stop()
            diScope.controller.clear()
        }
    }
}
