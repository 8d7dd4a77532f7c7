/*
 * Applies single-value edits of grade settings to the stored grading row of the change's owner.
 * Each handled property is matched by its property reference, and its value is cast to that
 * property's type and passed to the matching update query with ownerId. Other change kinds and
 * other properties are dropped.
 */
package app.settings.sync

import com.renrodor.app.AppDatabase
import app.pronunciation.sync.EventHandler
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.cards.GradeSettings
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer

class GradeChangeHandler(database: AppDatabase) : EventHandler {
    private val gradeDao = database.gradingQueries

    override fun handle(change: Change) {
        // Collection changes carry no single value, so they are ignored here.
        if (change !is ValueChange<*>) return
        // Nothing is written when no grading row exists for ownerId, so this handler only edits
        // owners that are already stored.
        if (!gradeDao.selectExists(change.ownerId).executeAsOne()) return

        when (change.prop) {
            GradeSettings::onFirstCorrectAnswer -> {
                // A value of another type fails this cast with a ClassCastException instead of
                // being written.
                val gradeChange = change.value as GradeChangeOnCorrectAnswer
                gradeDao.updateOnFirstCorrectAnswer(gradeChange, change.ownerId)
            }
            GradeSettings::onFirstWrongAnswer -> {
                val gradeChange = change.value as GradeChangeOnWrongAnswer
                gradeDao.updateOnFirstWrongAnswer(gradeChange, change.ownerId)
            }
            GradeSettings::askAgain -> {
                val isEnabled = change.value as Boolean
                gradeDao.updateAskAgain(isEnabled, change.ownerId)
            }
            GradeSettings::onRepeatedCorrectAnswer -> {
                val gradeChange = change.value as GradeChangeOnCorrectAnswer
                gradeDao.updateOnRepeatedCorrectAnswer(gradeChange, change.ownerId)
            }
            GradeSettings::onRepeatedWrongAnswer -> {
                val gradeChange = change.value as GradeChangeOnWrongAnswer
                gradeDao.updateOnRepeatedWrongAnswer(gradeChange, change.ownerId)
            }
            else -> {}
        }
    }
}
