package app.deck.selection

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.ralretec.BatchCardEditor
import app.settings.deck.DeckSettingsLoader

/**
 * The home screen's objects. MainActivity registers the scope at a fresh start; one asked for
 * before that is built the same way over the app-wide state.
 */
class AppServices private constructor(
    val homeScreenState: HomeScreenState,
    val batchCardEditor: BatchCardEditor,
) {
    val deckListUpdates = DeckListUpdates(homeScreenState)

    /**
     * The home screen's deck review preference (row 0); its deck list is the one chosen on home.
     * Loaded on first use.
     */
    val deckSelection: CardTransferPlan by lazy {
        DeckSettingsLoader(0L, AppContainer.getInstance().baseComponent, AppContainer.getInstance().dataComponent)
            .getState()
    }

    companion object : ScopeHolder<AppServices>() {

        val scopeHolder: ScopeHolder<AppServices> get() = this

        val instance: AppServices get() = requireScope()

        fun get(): AppServices = requireScope()

        fun create(homeScreenState: HomeScreenState, batchCardEditor: BatchCardEditor) =
            AppServices(homeScreenState, batchCardEditor)

        override fun createScope() =
            create(HomeScreenState(), BatchCardEditor(AppContainer.getInstance().dataComponent))
    }
}
