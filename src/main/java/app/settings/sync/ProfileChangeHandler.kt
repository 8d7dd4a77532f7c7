/*
 * Writes profile-level changes to the database. Decks, deck lists and shared exercise preferences
 * are synced by deleting removed items and inserting added ones, while two scalar settings are
 * stored as text rows. Deck properties and shared preferences are passed on to the
 * DeckChangeHandler after their own rows are written. Unlike the other handlers, no existence
 * check on ownerId gates these writes.
 */
package app.settings.sync

import com.renrodor.app.AppDatabase
import app.pronunciation.sync.EventHandler
import com.renrodor.app.data.toCardDb
import com.renrodor.app.data.toDeckDb
import com.renrodor.app.data.toDeckListDb
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.CollectionChange
import app.diff.ChangeEvents.Change.ValueChange
import app.cards.Deck
import app.cards.DeckList
import app.cards.Card2 as ExercisePreferences
import app.cards.GlobalState

class ProfileChangeHandler(
    private val database: AppDatabase,
    private val deckPropertyChangeHandler: DeckChangeHandler
) : EventHandler {

    override fun handle(change: Change) {
        when (change.prop) {
            GlobalState::decks -> {
                if (change !is CollectionChange<*>) return

                (change.removed as Collection<Deck>).forEach {
                    database.deckQueries.delete(it.ownerId)
                }

                (change.added as Collection<Deck>).forEach { deck ->
                    database.deckQueries.insert(deck.toDeckDb())
                    // Each card is stored with its list index as its position, so a deck with
                    // cards a and b yields positions 0 and 1 under the deck's ownerId.
                    val cards = deck.cards.mapIndexed { i, card ->
                        card.toCardDb(deck.ownerId, i)
                    }
                    cards.forEach(database.cardQueries::insert)

                    // Only added decks reach handleDeckChange; the properties of removed decks are
                    // not passed on.
                    deckPropertyChangeHandler.handleDeckChange(deck.properties)
                }
            }
            GlobalState::deckLists -> {
                if (change !is CollectionChange<*>) return
                (change.removed as Collection<DeckList>).forEach { database.deckListQueries.delete(it.ownerId) }
                // Each added element is cast on its own here, so an element of the wrong type
                // fails midway, after the earlier inserts have run.
                change.added.forEach { database.deckListQueries.insert((it as DeckList).toDeckListDb()) }
            }
            GlobalState::sharedExercisePreferences -> {
                if (change !is CollectionChange<*>) return

                (change.removed as Collection<ExercisePreferences>).forEach { database.sharedExercisePreferenceQueries.deleteExercisePreference(it.ownerId) }
                (change.added as Collection<ExercisePreferences>).forEach {

                    // Only the shared mark keyed by ownerId is inserted here. The preference itself
                    // is then written by handleDeckChange.
                    database.sharedExercisePreferenceQueries.updateExercisePreferenceId(it.ownerId)
                    deckPropertyChangeHandler.handleDeckChange(it)
                }
            }
            GlobalState::isZennoNoEnabled -> {
                if (change !is ValueChange<*>) return
                val isEnabled = change.value as Boolean
                // The boolean is stored as the text true or false in the row for option 7.
                database.settingsQueries.update(option = 7L, value = isEnabled.toString())
            }
            GlobalState::numberOfLapsInPlayer -> {
                if (change !is ValueChange<*>) return
                val numberOfLaps = change.value as Int
                // The count is stored as decimal text, so 3 becomes "3".
                database.settingsQueries.update(option = 16L, value = numberOfLaps.toString())
            }
        }
    }
}
