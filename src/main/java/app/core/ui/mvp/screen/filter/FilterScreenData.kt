package app.core.ui.mvp.screen.filter

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.cards.Deck
import com.sydarex.temly.presentation.screen.cardfilterforautoplay.CardFilterForAutoplayViewModel

/**
 * The card filter for autoplay's DI scope, over the decks to play.
 */
class FilterScreenData private constructor(decks: List<Deck>) {
    private val state = AutoplayFilterState(decks, AppContainer.getInstance().globalState.autoplayCardFilter)

    private val presenter = FilterPresenter(
        state,
        AppContainer.getInstance().navigator,
        AppContainer.getInstance().bootstrapper,
    )

    private val viewModel = CardFilterForAutoplayViewModel(state)

    fun presenter(): FilterPresenter = presenter

    fun viewModel(): CardFilterForAutoplayViewModel = viewModel

    companion object : ScopeHolder<FilterScreenData>() {
        // The navigator only builds the scope, so it is set here for the screen to find.
        fun create(decks: List<Deck>): FilterScreenData = FilterScreenData(decks).also { scope = it }

        // Without given decks, all decks are played.
        override fun createScope(): FilterScreenData =
            FilterScreenData(AppContainer.getInstance().globalState.decks.toList())

        override fun onScopeReleased(scope: FilterScreenData) {
            scope.presenter.dispose()
        }
    }
}
