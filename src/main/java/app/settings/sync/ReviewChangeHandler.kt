/*
 * Updates the grade or the interval length of an existing interval row from single-value changes
 * on a GradeRecord, keyed by the change's ownerId. Collection changes, other properties and owners
 * without a row are skipped.
 */
package app.settings.sync

import com.renrodor.app.AppDatabase
import app.pronunciation.sync.EventHandler
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.cards.GradeRecord
import com.soywiz.klock.DateTimeSpan

class ReviewChangeHandler(database: AppDatabase) : EventHandler {
    private val reviewDao = database.intervalQueries

    override fun handle(change: Change) {
        if (change !is ValueChange<*>) return
        if (!reviewDao.selectExists(change.ownerId).executeAsOne()) return

        when (change.prop) {
            GradeRecord::grade -> {
                val grade = change.value as Int
                reviewDao.updateGrade(grade, change.ownerId)
            }
            GradeRecord::value -> {
                // The span is passed on as a klock DateTimeSpan, and updateValue decides how it is
                // stored.
                val interval = change.value as DateTimeSpan
                reviewDao.updateValue(interval, change.ownerId)
            }
            else -> {}
        }
    }
}
