package app.settings.deck

import app.AppDatabase
import app.cards.GlobalState
import app.core.base.StateProvider
import app.deck.selection.CardTransferPlan
import com.sydarex.temly.presentation.screen.home.DeckSorting

class DeckSettingsLoader(
    private val settingsId: Long,
    private val database: AppDatabase,
    private val globalState: GlobalState
) : StateProvider<CardTransferPlan> {
    override fun getState(): CardTransferPlan {
        val settings =
            database.deckReviewPreferenceQueries()
                .select(settingsId)
                .value()

        val deckListId = settings.deckListId2
        // A stored id with no matching deck in globalState also yields null, the same as no stored
        // id.
        val deckList = if (deckListId != null) {
            globalState
                .decks()
                .find { it.id == deckListId }
        } else {
            null
        }

        val deckSorting =
            DeckSorting(
                criterion = settings.deckSortingCriterion2,
                direction = settings.deckSortingDirection2,
                newDecksFirst = settings.isNewDecksFirst2
            )

        // Arguments are positional, so their order must follow the CardTransferPlan constructor.
        return CardTransferPlan(
            settings.deckReviewId2,
            deckList,
            deckSorting,
            settings.isDisplayOnlyDecksAvailableForExercise2
        )
    }
}
