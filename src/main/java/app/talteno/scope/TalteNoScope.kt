/*
 * Builds the deck chooser's per-screen objects. A screen state, either passed in or restored from
 * short-term storage, picks deck settings by its purpose. The resulting transfer plan and that
 * state then feed one presenter and one view model. The Factory keeps the current scope and
 * releases its presenter when the scope is dropped. chooseDeck opens the screen and hands back the
 * deck the presenter reports as chosen.
 */
package app.talteno.scope

import app.bootstrap.AppContainer
import app.bootstrap.ScopeHolder
import app.cards.Deck
import app.core.base.Navigator
import app.deck.selection.CardTransferPlan
import app.persistence.shortterm.TalteNoScreenStateProvider
import app.settings.deck.DeckSettingsLoader
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState
import com.sydarex.temly.presentation.screen.talteno.TalteNoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TalteNoScope private constructor(
    initialScreenState: TalteNoScreenState? = null,
) {
    /**
     * It is built from the app's JSON and database. It supplies the state when no initial state is
     * given, and the presenter gets this same instance.
     */
    private val stateStore: TalteNoScreenStateProvider =
        TalteNoScreenStateProvider(AppContainer.getInstance().json, AppContainer.getInstance().database)

    /**
     * This must stay declared before cardTransferPlan, presenter and viewModel, because Kotlin
     * runs property initializers in order and each of them reads it.
     */
    private val screenState: TalteNoScreenState = (initialScreenState ?: stateStore.getState())

    /**
     * The when is an expression, so it must cover every purpose, and a new purpose fails to
     * compile until it gets an id. For example, ToMoveCardsInSearch maps to 3L and loads the same
     * settings as ToMoveCard.
     */
    private val cardTransferPlan: CardTransferPlan = DeckSettingsLoader(
        // Move purposes share one settings id, copy purposes another
        when (screenState.purpose) {
            TalteNoScreenState.Purpose.ToImportCards -> 1L
            TalteNoScreenState.Purpose.ToMergeInto -> 2L
            TalteNoScreenState.Purpose.ToMoveCard -> 3L
            TalteNoScreenState.Purpose.ToMoveCardsInSoldaTro -> 3L
            TalteNoScreenState.Purpose.ToMoveCardsInSearch -> 3L
            TalteNoScreenState.Purpose.ToMoveCardsInHomeSearch -> 3L
            TalteNoScreenState.Purpose.ToCopyCard -> 4L
            TalteNoScreenState.Purpose.ToCopyCardsInSoldaTro -> 4L
            TalteNoScreenState.Purpose.ToCopyCardsInSearch -> 4L
            TalteNoScreenState.Purpose.ToCopyCardsInHomeSearch -> 4L
        },
        AppContainer.getInstance().database,
        AppContainer.getInstance().globalState,
    ).getState()

    /**
     * The presenter and the view model receive the same screenState and plan objects, so both work
     * from one state.
     */
    val presenter: TalteNoPresenter = TalteNoPresenter(
        cardTransferPlan = cardTransferPlan,
        screenState = screenState,
        globalState = AppContainer.getInstance().globalState,
        navigator = AppContainer.getInstance().navigator,
        bootstrapper = AppContainer.getInstance().bootstrapper,
        stateStore = stateStore,
    )

    val viewModel: TalteNoViewModel = TalteNoViewModel(
        screenState = screenState,
        globalState = AppContainer.getInstance().globalState,
        deckReviewPreference = cardTransferPlan,
    )

    companion object Factory : ScopeHolder<TalteNoScope>() {

        // Records the new scope as the holder's current one before returning it.
        fun create(screenState: TalteNoScreenState): TalteNoScope =
            TalteNoScope(screenState).also { scope = it }

        /**
         * Opens the chooser for the purpose; onChosen runs in the given scope with the deck chosen
         * there (the chooser's DeckChosen), as a merge takes its target.
         */
        fun chooseDeck(purpose: TalteNoScreenState.Purpose, navigator: Navigator, scope: CoroutineScope, onChosen: (Deck) -> Unit) =
            navigator.openScreen {
                // The coroutine runs in the caller's scope, not the chooser's. filterIsInstance
                // skips every other command and first() takes only the earliest DeckChosen, so
                // onChosen runs at most once.
                create(TalteNoScreenState(purpose)).also { talteNoScope ->
                    scope.launch {
                        onChosen(talteNoScope.presenter.commands.filterIsInstance<TalteNoPresenter.Command.DeckChosen>().first().deck)
                    }
                }
            }

        // Called by the holder when this scope is dropped, and only the presenter is released
        // here.
        override fun onScopeReleased(diScope: TalteNoScope) {
            diScope.presenter.release()
        }

        // No initial state is passed, so the new scope restores its screen state from stateStore.
        override fun createScope(): TalteNoScope =
            TalteNoScope()
    }
}
