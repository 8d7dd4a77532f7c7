/*
 * Holds graded interval records under an owner id, plus one shared built-in default. copy() builds
 * a new schedule with the same id and a copy of the current interval list, taken from the property
 * rather than the constructor argument.
 */
package app.cards

import app.diff.ReadOnlyList
import app.diff.listOf
import app.cards.schedule.CardUtils.ofDuration
import app.cards.schedule.CardUtils.ofMonths
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.soywiz.klock.MonthSpan
import com.soywiz.klock.TimeSpan
import com.soywiz.klock.days
import com.soywiz.klock.hours

class IntervalSchedule(scheduleId: Long, intervals: ReadOnlyList<GradeRecord>) :
    FlowMakerWithRegistry<IntervalSchedule>() {
  override val ownerId = scheduleId
  override fun copy() = IntervalSchedule(ownerId, intervals.copy())

  var intervals by flowOfCollectionFlowable(intervals)

  companion object {
    // The default has id 0, which isDefault() compares against, and six records with intervals
    // rising from 8 hours to 6 months.
    private val defaultSchedule: IntervalSchedule = IntervalSchedule(
        0L,
        listOf(
            GradeRecord(0L, 0, ofDuration(8.hours)),
            GradeRecord(1L, 1, ofDuration(2.days)),
            GradeRecord(2L, 2, ofDuration(7.days)),
            GradeRecord(3L, 3, ofDuration(21.days)),
            GradeRecord(4L, 4, ofMonths(MonthSpan(2))),
            GradeRecord(5L, 5, ofMonths(MonthSpan(6)))
                       ))

    val default get() = defaultSchedule
  }
}
