package app.deck.selection

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.ralretec.BatchCardEditor

/**
 * The home screen's objects. MainActivity registers the scope at a fresh start; one asked for
 * before that is built the same way over the app-wide state.
 */
class AppServices private constructor(
    val homeScreenState: HomeScreenState,
    val batchCardEditor: BatchCardEditor,
) {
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
