/*
 * Mirrors additions to and removals from an interval schedule's list of grade records into the
 * interval table. The schedule row must already exist, and this is checked before the property is
 * even looked at. Removed records are deleted by their own ownerId, and added ones are inserted
 * under the schedule's ownerId.
 */
package app.settings.sync

import com.renrodor.app.AppDatabase
import app.pronunciation.sync.EventHandler
import com.renrodor.app.data.toIntervalDb
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.CollectionChange
import app.cards.GradeRecord
import app.cards.IntervalSchedule

class IntervalChangeHandler(private val database: AppDatabase) : EventHandler {
    private val intervalDao = database.intervalSchemeQueries

    override fun handle(change: Change) {

        if (!intervalDao.selectExists(change.ownerId).executeAsOne()) return

        when (change.prop) {
            IntervalSchedule::intervals -> {
                if (change !is CollectionChange<*>) return
                (change.removed as Collection<GradeRecord>).forEach { database.intervalQueries.delete(it.ownerId) }

                // Deletes run before inserts, so a record listed as both removed and added under
                // the same ownerId ends up stored.
                saveIntervals(change.added as Collection<GradeRecord>, change.ownerId)
            }
            else -> {}
        }
    }

    /**
     * Inserts each record as a new row tied to intervalOwnerId; an empty collection writes
     * nothing.
     */
    fun saveIntervals(intervals: Collection<GradeRecord>, intervalOwnerId: Long) {
        intervals.forEach {
            database.intervalQueries.insert(it.toIntervalDb(intervalOwnerId))
        }
    }
}
