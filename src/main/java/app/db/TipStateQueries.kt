/*
 * Declares reads and inserts of tip-state rows.
 */
package app.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.soywiz.klock.DateTime

public interface TipStateQueries: Transacter {
  /**
   * Hands the three columns of each row to mapper, so callers can build any non-null type.
   */
  public fun <T : Any> getMapped(mapper: (
    id: Long,
    needToShow: Boolean,
    lastShowedAt: DateTime?,
  ) -> T): Query<T>

  public fun getAll(): Query<TipStateDb>

  public fun insert(
    needToShow: Boolean,
    lastShowedAt: DateTime?,
    id: Long,
  )
}
