/*
 * Maps each value change on a card to the matching single-column update, keyed by the change's
 * ownerId. Other kinds of change and unlisted properties are ignored.
 */
package app.settings.sync

import app.AppDatabase
import app.cards.Card
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import com.soywiz.klock.DateTime

/**
 * Updates one field of the card's CardDb row per change.
 */
class CardChangeHandler(database: AppDatabase) : EventHandler {
    private val cards = database.cardQueries

    override fun handle(change: Change) {
        if (change !is ValueChange<*>) return
        val id = change.ownerId

        when (change.prop) {
            Card::question -> cards.updateQuestion(change.value as String, id)
            Card::answer -> cards.updateAnswer(change.value as String, id)
            Card::lap -> cards.updateLap(change.value as Int, id)
            Card::isLearned -> cards.updateLearned(change.value as Boolean, id)
            Card::grade -> cards.updateGrade(change.value as Int, id)
            // lastTestedAt is the only nullable value here, and a null is passed on to the update
            // unchanged.
            Card::lastTestedAt -> cards.updateLastTestedAt(change.value as DateTime?, id)
            else -> {}
        }
    }
}
