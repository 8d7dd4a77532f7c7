package app.cards

import app.diff.ReadOnlyList
import app.diff.listOf
import app.ofDuration
import app.ofMonths
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.soywiz.klock.MonthSpan
import com.soywiz.klock.TimeSpan

/**
 * Schedule of per-grade intervals; ownerId is the constructor's scheduleId, and copy() keeps that
 * id.
 */
class IntervalSchedule(scheduleId: Long, intervals: ReadOnlyList<GradeRecord>) :
    FlowMakerWithRegistry<IntervalSchedule>() {
  override val ownerId = scheduleId
  override fun copy() = IntervalSchedule(ownerId, intervals.copy())

  var intervals by flowOfCollectionFlowable(intervals)

  companion object {
    // Id 0 is what isDefault() checks; record ids mirror grades 0 to 5.
    private val defaultSchedule: IntervalSchedule = IntervalSchedule(
        0L,
        listOf(
            GradeRecord(0L, 0, ofDuration(TimeSpan.b(8))),
            GradeRecord(1L, 1, ofDuration(TimeSpan.a(2))),
            GradeRecord(2L, 2, ofDuration(TimeSpan.a(7))),
            GradeRecord(3L, 3, ofDuration(TimeSpan.a(21))),
            GradeRecord(4L, 4, ofMonths(MonthSpan(2))),
            GradeRecord(5L, 5, ofMonths(MonthSpan(6)))
                       ))

    // Every call returns this one shared instance; edit a copy() instead.
    val default get() = defaultSchedule
  }
}
