/*
 * Rebuilds a CardTransferPlan from the preference row selected by settingsId, the same row
 * DeckSettingsChangeWriter updates. The stored deck list id is looked up among globalState's deck
 * lists in memory. The three sorting columns are regrouped into one DeckSorting.
 */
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
        // executeAsOne expects exactly one row for settingsId and throws when none exists.
        val settings =
            database.deckReviewPreferenceQueries()
                .select(settingsId)
                .executeAsOne()

        val deckListId = settings.deckListId
        // A stored id with no matching deck list in globalState also yields null, the same as no stored
        // id.
        val deckList = if (deckListId != null) {
            globalState
                .deckLists
                .find { it.id == deckListId }
        } else {
            null
        }

        val deckSorting =
            DeckSorting(
                criterion = settings.deckSortingCriterion,
                direction = settings.deckSortingDirection,
                newDecksFirst = settings.newDecksFirst
            )

        // Arguments are positional, so their order must follow the CardTransferPlan constructor.
        return CardTransferPlan(
            settings.id,
            deckList,
            deckSorting,
            settings.displayOnlyDecksAvailableForExercise
        )
    }
}
