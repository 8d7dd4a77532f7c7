/*
 * Maps value changes on a deck list to single-column updates on its row by ownerId. List changes
 * and other properties are ignored.
 */
package app.settings.sync

import app.AppDatabase
import app.cards.Deck2
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler

/**
 * Updates the DeckListDb row of a deck list (Deck2).
 */
class Deck2ChangeHandler(database: AppDatabase) : EventHandler {
    private val deckLists = database.deckListQueries

    override fun handle(change: Change) {
        if (change !is ValueChange<*>) return
        val id = change.ownerId

        when (change.prop) {
            Deck2::name -> deckLists.updateName(change.value as String, id)
            Deck2::color -> deckLists.updateColor(change.value as Int, id)
            // The whole set of deck ids is written in one update, not one id at a time.
            Deck2::deckIds -> deckLists.updateDeckIds(change.value as Set<Long>, id)
            else -> {}
        }
    }
}
