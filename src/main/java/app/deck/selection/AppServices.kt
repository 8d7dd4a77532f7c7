/*
 * Builds the home screen's presenter and view models over one shared HomeScreenState and
 * BatchCardEditor, so they all read and change the same screen state. Several objects are lazy and
 * take their other dependencies from AppContainer's singleton when first read. The companion, a
 * ScopeHolder, hands out the current instance.
 */
package app.deck.selection

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.core.base.BusinessLogicDispatchers
import app.export.DeckMerger
import app.export.DeckRemover
import app.home.talteno.DeckListViewModel
import app.ralretec.BatchCardEditor
import app.settings.deck.DeckSettingsLoader
import com.sydarex.temly.presentation.screen.home.HomeViewModel
import com.sydarex.temly.presentation.screen.home.deckoptions.DeckOptionsViewModel
import com.sydarex.temly.presentation.screen.home.deckselectionoptions.DeckSelectionOptionsViewModel
import search.CardsSearcher
import soldatro.noexercise.ScreenStateWrapper

/**
 * The home screen's objects. MainActivity registers the scope at a fresh start; one asked for
 * before that is built the same way over the app-wide state.
 */
class AppServices private constructor(
    val homeScreenState: HomeScreenState,
    val batchCardEditor: BatchCardEditor,
) {
    /**
     * Built eagerly over the same state the view models read, so a published signal reaches their
     * deck list.
     */
    val deckListUpdates = DeckListUpdates(homeScreenState)

    /**
     * The home screen's deck review preference (row 0); its deck list is the one chosen on home.
     * Loaded on first use.
     */
    val deckSelection: CardTransferPlan by lazy {
        // getState runs once, on first read; the presenter, HomeViewModel and DeckListViewModel
        // all share the result, so a deck list chosen through one is seen by the others.
        DeckSettingsLoader(0L, AppContainer.getInstance().database, AppContainer.getInstance().globalState)
            .getState()
    }

    /**
     * The search of cards from the home screen, over the whole collection.
     */
    val cardsSearcher = CardsSearcher(AppContainer.getInstance().globalState)

    /**
     * The bootstrapper goes in as the presenter's long-term state saver, which it runs when it
     * becomes active and after merging or moving cards.
     */
    val presenter: TalteNoPresenter by lazy {
        TalteNoPresenter(
            homeScreenState,
            batchCardEditor,
            cardsSearcher,
            AppContainer.getInstance().globalState,
            AppContainer.getInstance().navigator,
            AppContainer.getInstance().bootstrapper,
            DeckRemover(AppContainer.getInstance().globalState),
            DeckMerger(AppContainer.getInstance().globalState, BusinessLogicDispatchers.dispatcher),
            deckSelection,
            AppContainer.getInstance().renmeDor,
        )
    }

    /**
     * talteNoPresenter and dispatcher both return the lazy presenter, so the three names give one
     * instance.
     */
    val talteNoPresenter: TalteNoPresenter get() = presenter

    val dispatcher: TalteNoPresenter get() = presenter

    val homeViewModel: HomeViewModel by lazy {
        HomeViewModel(homeScreenState, AppContainer.getInstance().globalState, deckSelection, batchCardEditor, cardsSearcher)
    }

    /**
     * Wraps the same state, which also holds the no-exercise-card dialog's deck and due time.
     */
    val noExerciseCardState = ScreenStateWrapper(homeScreenState)

    val deckListViewModel: DeckListViewModel by lazy {
        DeckListViewModel(homeScreenState, AppContainer.getInstance().globalState, deckSelection)
    }

    val viewModel: DeckOptionsViewModel by lazy {
        DeckOptionsViewModel(homeScreenState, AppContainer.getInstance().globalState)
    }

    val deckSelectionOptionsViewModel: DeckSelectionOptionsViewModel by lazy {
        DeckSelectionOptionsViewModel(homeScreenState, AppContainer.getInstance().globalState)
    }

    /**
     * The companion is itself the ScopeHolder; scopeHolder returns it, and instance and get() both
     * go through requireScope.
     */
    companion object : ScopeHolder<AppServices>() {

        val scopeHolder: ScopeHolder<AppServices> get() = this

        val instance: AppServices get() = requireScope()

        fun get(): AppServices = requireScope()

        /**
         * Lets a caller supply the state and editor that the scope's objects share.
         */
        fun create(homeScreenState: HomeScreenState, batchCardEditor: BatchCardEditor) =
            AppServices(homeScreenState, batchCardEditor)

        /**
         * Starts from a fresh HomeScreenState, so nothing set on another scope's state carries
         * over.
         */
        override fun createScope() =
            create(HomeScreenState(), BatchCardEditor(AppContainer.getInstance().globalState))
    }
}
