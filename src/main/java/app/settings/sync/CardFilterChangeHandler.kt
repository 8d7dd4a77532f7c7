/*
 * Writes card-filter value changes into the settings table as strings, under fixed numeric keys
 * picked by filter id. handle destructures the four keys from keysOf by position, so the list
 * order must stay limit, gradeRange, from, to. Time spans go through the shared date-time span
 * adapter.
 */
package app.settings.sync

import app.AppDatabase
import app.db.AppGraphBuilder
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import app.quiz.hint.CardFilter
import com.soywiz.klock.DateTimeSpan

/**
 * Stores the card filters as key-value settings, one key per field: limit, gradeRange ("0..6"),
 * lastTestedFromTimeAgo and lastTestedToTimeAgo (null for an open bound).
 */
class CardFilterChangeHandler(database: AppDatabase) : EventHandler {
    private val settings = database.settingsQueries

    override fun handle(change: Change) {
        if (change !is ValueChange<*>) return
        // Any id other than EXERCISE_FILTER_ID, not only AUTOPLAY_FILTER_ID, gets keys 31 to 34.
        val (limitKey, gradeRangeKey, fromKey, toKey) = keysOf(change.ownerId)

        when (change.prop) {
            CardFilter::limit -> settings.update(limitKey, (change.value as Int).toString())
            CardFilter::gradeRange -> settings.update(gradeRangeKey, (change.value as IntRange).toString())
            CardFilter::lastTestedFromTimeAgo -> settings.update(fromKey, encode(change.value as DateTimeSpan?))
            CardFilter::lastTestedToTimeAgo -> settings.update(toKey, encode(change.value as DateTimeSpan?))
            else -> {}
        }
    }

    /**
     * A null span skips the adapter and reaches settings.update as null.
     */
    private fun encode(span: DateTimeSpan?) = span?.let(AppGraphBuilder.dateTimeSpanAdapter::encode)

    companion object {
        const val EXERCISE_FILTER_ID = 0L
        const val AUTOPLAY_FILTER_ID = 1L

        /**
         * Keys of limit, gradeRange, lastTestedFromTimeAgo and lastTestedToTimeAgo of a filter.
         */
        fun keysOf(filterId: Long): List<Long> =
            if (filterId == EXERCISE_FILTER_ID) listOf(1L, 2L, 3L, 4L) else listOf(31L, 32L, 33L, 34L)
    }
}
