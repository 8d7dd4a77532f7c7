package app.settings.sync

import app.AppDatabase
import app.cards.Card
import app.cards.Card2
import app.cards.Deck
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ListChange
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import com.renrodor.app.data.toCardDb
import com.soywiz.klock.DateTime

/**
 * Writes deck changes into the DeckDb row and the deck's CardDb rows, whose ordinal is the card's
 * position in Deck.cards.
 */
class DeckChangeHandler(
    private val database: AppDatabase,
    private val card2ChangeHandler: Card2ChangeHandler
) : EventHandler {
    private val decks = database.deckQueries

    override fun handle(change: Change) {
        val deckId = change.ownerId

        when (change.prop) {
            Deck::name -> {
                if (change !is ValueChange<*>) return
                decks.updateName(change.value as String, deckId)
            }
            Deck::cards -> {
                if (change !is ListChange<*>) return
                val cards = database.cardQueries
                // Moved cards are found by their old positions before any row is deleted or moved.
                // (countDue selects the card id at a deck position, selectByDeckAndLap deletes it.)
                val movedIds = change.movedItems.map { (from, to) ->
                    cards.countDue(deckId, from).executeAsOne() to to
                }
                change.removedIndices.forEach { cards.selectByDeckAndLap(deckId, it) }
                movedIds.forEach { (id, to) -> cards.updateOrdinal(to, id) }
                change.addedItems.forEach { (i, card) -> cards.insert((card as Card).toCardDb(deckId, i)) }
            }
            Deck::exercisePreference -> {
                if (change !is ValueChange<*>) return
                val preference = change.value as Card2
                handleDeckChange(preference)
                decks.updateExercisePreference(preference.ownerId, deckId)
            }
            Deck::lastTestedAt -> {
                if (change !is ValueChange<*>) return
                decks.updateLastTestedAt(change.value as DateTime?, deckId)
            }
            Deck::isPinned -> {
                if (change !is ValueChange<*>) return
                decks.updatePinned(change.value as Boolean, deckId)
            }
            else -> {}
        }
    }

    /**
     * Stores a deck's exercise preference with its settings, unless it is stored already.
     */
    fun handleDeckChange(exercisePreference: Card2) {
        card2ChangeHandler.save(exercisePreference)
    }
}
