package app.deck.settings

import app.cards.schedule.CardUtils
import app.cards.GradeRecord
import app.cards.IntervalSchedule
import app.cards.isDefault
import app.diff.ReadOnlyList
import app.diff.asReadOnly
import com.soywiz.klock.DateTimeSpan

/**
 * Handles editing of the schedule for a deck.
 */
class ScheduleEditor(private val deckSettings: DeckSettings) {

    /**
     * Entries copied from the default schedule, each with a new id; used when the
     * current schedule is still the default.
     */
    private fun currentEntries(): ReadOnlyList<GradeRecord> {
        return IntervalSchedule.default.intervals.map {
            GradeRecord(CardUtils.generateId(), it.grade, it.value)
        }.asReadOnly()
    }

    private fun currentSchedule(): IntervalSchedule? {
        return deckSettings.deck().exercisePreference.intervalScheme
    }

    /**
     * Compares grade and value pair by pair in order and ignores ids, so a schedule with
     * fresh ids still counts as default.
     */
    private fun matchesDefault(schedule: IntervalSchedule): Boolean {
        if (schedule.intervals.size != IntervalSchedule.default.intervals.size) return false
        for (i in 0 until schedule.intervals.size) {
            val s = schedule.intervals[i]
            val d = IntervalSchedule.default.intervals[i]
            if (s.grade != d.grade || s.value != d.value) return false
        }
        return true
    }

    // The default schedule is never changed in place: a new schedule built by
    // `inner` is saved instead. A custom schedule is changed by `outer`.
    private inline fun updateSchedule(inner: () -> IntervalSchedule, outer: () -> Unit) {
        // With no schedule nothing is saved or changed.
        val schedule = currentSchedule() ?: return
        if (schedule.isDefault()) {
            deckSettings.saveIntervalSchedule(inner())
        }
        else {
            outer()
            // If the schedule now matches the default, remove the customized schedule
            if (matchesDefault(schedule)) deckSettings.saveIntervalSchedule(IntervalSchedule.default)
        }
    }

    /**
     * Schedule removed by backup(), kept so restore() can put it back.
     */
    private var savedSchedule: IntervalSchedule? = null

    // New entry whose grade follows the last grade of the current schedule
    private fun newEntry(span: DateTimeSpan): GradeRecord {
        // Needs a schedule with at least one interval: `!!` throws on null and last() on an empty
        // list. A last grade of 3 gives grade 4.
        return GradeRecord(CardUtils.generateId(), currentSchedule()!!.intervals.last().grade + 1, span)
    }

    fun addSpan(span: DateTimeSpan) {
        if (deckSettings.deck().exercisePreference.intervalScheme == null) return
        updateSchedule({
            val list = currentEntries() + newEntry(span)
            IntervalSchedule(CardUtils.generateId(), list.asReadOnly())
        }, {
            currentSchedule()?.let { schedule ->
                    schedule.intervals = (schedule.intervals + newEntry(span)).asReadOnly()
            }
        })
    }

    /**
     * k is a grade, not a list index. A grade not in the schedule yields false, which never equals
     * a span, so the update still runs.
     */
    fun setSpanAt(k: Int, span: DateTimeSpan) {
        // Get old value
        val oldValue = currentSchedule()?.let { schedule ->
            schedule.intervals.firstOrNull { it.grade == k }?.value ?: false
        } ?: return
        // Only update if value has changed
        if (oldValue == span) return

        updateSchedule({
                // The default schedule is rebuilt with only the entry of grade k replaced.
                IntervalSchedule.default.intervals.map {
                    val newSpan = if (it.grade == k) span
                    else it.value
                    GradeRecord(CardUtils.generateId(), it.grade, newSpan)
                }.let {
                    IntervalSchedule(CardUtils.generateId(), it.asReadOnly())
                }
        },
        {
            currentSchedule()?.let { schedule ->
                schedule.intervals.firstOrNull { it.grade == k }?.value = span
            }

        })
    }

    fun dropLast() {
        // Check there is at least two elements
        val schedule = currentSchedule() ?: return
        // Fewer than two entries leaves the schedule untouched, so dropping never empties it.
        if (schedule.intervals.size < 2) return

        updateSchedule({
            currentEntries().dropLast(1).let {
                IntervalSchedule(CardUtils.generateId(), it.asReadOnly())
            }
        },
        {
            currentSchedule()?.let {
                it.intervals = it.intervals.dropLast(1).asReadOnly()
            }
        })
    }

    fun backup() {
        // Without this check a second backup() would overwrite the saved schedule with null.
        if (currentSchedule() == null) return
        savedSchedule = currentSchedule()
        deckSettings.saveIntervalSchedule(null)
    }

    fun restore() {
        // Don't do anything if there is already a scheme
        if (currentSchedule() != null) return
        // Falls back to the default when nothing was backed up.
        deckSettings.saveIntervalSchedule(savedSchedule ?: IntervalSchedule.default)
    }
}
