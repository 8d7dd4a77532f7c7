/*
 * Reads and writes the display state of tips in TipStateDb. getMapped turns each row's integer
 * flag into a Boolean and decodes its stored time through the lastShowedAt adapter, and getAll
 * builds TipStateDb objects from those values. insert works as an upsert: an UPDATE changes the
 * row with the given id, then INSERT OR IGNORE adds the row when none exists, and listeners are
 * notified once after both statements.
 */
package app.card.db

import app.db.TipStateDb
import app.db.TipStateQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.soywiz.klock.DateTime

class TipStateQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver
) : TransacterImpl(driver), TipStateQueries {
  internal val queries: MutableList<Query<*>> = copyOnWriteList()

  override fun <T : Any> getMapped(mapper: (
    id: Long,
    needToShow: Boolean,
    lastShowedAt: DateTime?
  ) -> T): Query<T> = Query(-1923723990, queries, driver, "TipState.sq",
      "selectAll", """SELECT * FROM TipStateDb""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!! == 1L,
      cursor.getLong(2)?.let { database.tipStateDbAdapter.lastShowedAtAdapter.decode(it) }
    )
  }

  override fun getAll(): Query<TipStateDb> = getMapped { id: Long, needToShow: Boolean, lastShowedAt: DateTime? ->
    TipStateDb(id, needToShow, lastShowedAt)
  }

  override fun insert(
    needToShow: Boolean,
    lastShowedAt: DateTime?,
    id: Long
  ) {
    driver.execute(-1576154533, """
        |UPDATE TipStateDb
        |  SET needToShow = ?, lastShowedAt = ?
        |  WHERE id = ?
        """.trimMargin(), 3) {
          bindLong(1, if (needToShow) 1 else 0)
          bindLong(2, lastShowedAt?.let { database.tipStateDbAdapter.lastShowedAtAdapter.encode(it) })
          bindLong(3, id)
        }
    // This runs after the UPDATE. When a row with this id already exists, a constraint conflict
    // makes the insert do nothing. Its binding order (id, needToShow, lastShowedAt) differs from
    // the UPDATE's.
    driver.execute(-1576154532, """
        |INSERT OR IGNORE INTO TipStateDb (id, needToShow, lastShowedAt)
        |  VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindLong(1, id)
          bindLong(2, if (needToShow) 1 else 0)
          bindLong(3, lastShowedAt?.let { database.tipStateDbAdapter.lastShowedAtAdapter.encode(it) })
        }
    notifyQueries(1424056618, {database.tipStateQueries.queries})
  }
}
