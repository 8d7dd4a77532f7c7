/*
 * Holds one interval, the DateTimeSpan tied to a grade within an interval scheme. Adapter converts
 * that span to and from a String column.
 */
package app.db.model

import com.soywiz.klock.DateTimeSpan
import com.squareup.sqldelight.ColumnAdapter

data class Interval(
    val id: Long,
    val intervalSchemeId: Long,
    val grade: Int,
    val value: DateTimeSpan
) {
    public override fun toString(): String = """
  |IntervalDb [
  |  id: $id
  |  intervalSchemeId: $intervalSchemeId
  |  grade: $grade
  |  value: $value
  |]
  """.trimMargin()

    public class Adapter(
        public val valueAdapter: ColumnAdapter<DateTimeSpan, String>
    )
}
