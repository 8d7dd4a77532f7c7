/*
 * Turns value changes of a CardTransferPlan into updates of the deck review preference row whose
 * id the change carries. Changes of other types, or of other properties, are ignored.
 * DeckSettingsLoader reads these columns back.
 */
package app.settings.deck

import app.AppDatabase
import app.cards.Deck2
import app.deck.selection.CardTransferPlan
import app.diff.ChangeEvents.Change
import app.pronunciation.sync.EventHandler
import com.sydarex.temly.presentation.screen.home.DeckSorting

class DeckSettingsChangeWriter(database: AppDatabase) : EventHandler {

    private val store = database.deckReviewPreferenceQueries()

    override fun handle(change: Change) {
        if (change is Change.ValueChange<*>) {
            val id = change.id
            when (change.property) {
                CardTransferPlan::deckList -> {
                    // Only the deck's id is stored. A null deck stores a null id, which the loader
                    // reads back as no deck list.
                    val value = (change.value as Deck2?)?.id
                    store.updateDeckListId(value, id)
                }

                CardTransferPlan::deckSorting -> {
                    val value = (change.value as DeckSorting)
                    // The three sorting fields go in one update, matching how the loader rebuilds
                    // DeckSorting from them.
                    store.updateSorting(
                        criterion = value.criterion,
                        direction = value.direction,
                        newDecksFirst = value.newDecksFirst,
                        id = change.id
                    )
                }

                CardTransferPlan::displayOnlyDecksAvailableForExercise -> {
                    store.updateNewDecksFirst(change.value as Boolean, id)
                }
            }
        }
    }
}
