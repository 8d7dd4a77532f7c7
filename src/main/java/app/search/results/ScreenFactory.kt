package app.search.results

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.ralretec.BatchCardEditor
import com.sydarex.temly.presentation.screen.search.SearchViewModel
import com.sydarex.temly.presentation.screen.search.SearchViewState
import search.CardsSearcher

/**
 * The search screen's objects: a searcher (over all decks or one deck) and its own selection of
 * cards. create() makes it the held scope; one asked for without it searches all decks.
 */
class ScreenFactory private constructor(
    val searcher: CardsSearcher,
    val batchCardEditor: BatchCardEditor,
) {
    val state = SearchViewState(
        searcher,
        batchCardEditor,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper,
    )

    val dispatcher: SearchViewState get() = state

    val viewModel = SearchViewModel("", searcher.state, batchCardEditor.state)

    companion object : ScopeHolder<ScreenFactory>() {

        val scopeHolder: ScopeHolder<ScreenFactory> get() = this

        val instance: ScreenFactory get() = requireScope()

        fun create(searcher: CardsSearcher, batchCardEditor: BatchCardEditor) =
            ScreenFactory(searcher, batchCardEditor).also { scope = it }

        override fun createScope() = ScreenFactory(
            CardsSearcher(AppContainer.getInstance().globalState),
            BatchCardEditor(AppContainer.getInstance().globalState),
        )

        override fun onScopeReleased(scope: ScreenFactory) {
            scope.state.dispose()
            scope.searcher.cancelSearch()
        }
    }
}
