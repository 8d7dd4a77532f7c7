/*
 * Holds a tip-state row with an id, a show flag and an optional last-shown DateTime.
 */
package app.db

import com.squareup.sqldelight.ColumnAdapter
import com.soywiz.klock.DateTime

public data class TipStateDb(
  public val id: Long,
  public val needToShow: Boolean,
  public val lastShowedAt: DateTime?
) {
  public override fun toString(): String = """
  |TipStateDb [
  |  id: $id
  |  needToShow: $needToShow
  |  lastShowedAt: $lastShowedAt
  |]
  """.trimMargin()

  /**
   * Carries the ColumnAdapter that maps lastShowedAt between DateTime and its stored Long.
   */
  public class Adapter(
    public val lastShowedAtAdapter: ColumnAdapter<DateTime, Long>
  )
}
