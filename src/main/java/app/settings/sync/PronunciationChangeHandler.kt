/*
 * Stores the pronunciation events of a schedule by writing the whole list from a single-value
 * change in one insertEvents call keyed by ownerId. Other properties and collection changes are
 * ignored.
 */
package app.settings.sync

import com.renrodor.app.AppDatabase
import app.pronunciation.sync.EventHandler
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.cards.PronunciationSchedule
import com.sydarex.temly.domain.entity.PronunciationEvent

class PronunciationChangeHandler(private val database: AppDatabase) : EventHandler {

    override fun handle(change: Change) {

        // Events are stored only for owners that already have a pronunciation plan row.
        if (!database.pronunciationPlanQueries.selectPlanExists(change.ownerId).executeAsOne()) return

        when (change.prop) {
            PronunciationSchedule::pronunciationEvents -> {
                if (change !is ValueChange<*>) return
                // The cast is unchecked for element types, so a list of other objects passes here
                // and fails only where its elements are used.
                val events = change.value as List<PronunciationEvent>
                database.pronunciationPlanQueries.insertEvents(events, change.ownerId)
            }
            else -> {}
        }
    }
}
