/*
 * Reads and writes IntervalDb rows through a SqlDriver. Each row holds an id, a scheme id, a grade
 * and a DateTimeSpan stored as text. Every write runs its statement and then notifies both
 * listener lists, so selectAll and exists queries registered there re-run. Reads go through
 * executeMapped, which decodes cursor columns by position and passes them to a caller-supplied
 * mapper.
 */
package app.card.db

import app.db.model.Interval
import com.soywiz.klock.DateTimeSpan
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class IntervalQueries(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), app.db.model.IntervalQueries {
  /**
   * Queries built by executeMapped register here, and every insert, delete or update notifies this
   * list so their results refresh.
   */
  public val intervalListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds IntervalExistsQuery instances. These are notified on every write too, so existence
   * checks reflect inserts and deletes.
   */
  public val existsListeners: MutableList<Query<*>> = copyOnWriteList()

  public override fun insert(IntervalDb: Interval) {
    driver.execute(-813160797, """INSERT INTO IntervalDb VALUES (?, ?, ?, ?)""", 4) {
          bindLong(1, IntervalDb.id)
          bindLong(2, IntervalDb.intervalSchemeId)
          bindLong(3, IntervalDb.grade.toLong())
          // The adapter encodes the DateTimeSpan as a string, and executeMapped decodes it with
          // the same adapter, so both directions must agree on the format.
          bindString(4, database.intervalDbAdapter.valueAdapter.encode(IntervalDb.value))
        }
    notifyQueries(-813160797) {
      database.intervalQueries.intervalListeners + database.intervalQueries.existsListeners
    }
  }

  public override fun selectAll(): Query<Interval> = executeMapped { id, intervalSchemeId, grade, value ->
      Interval(
        id, intervalSchemeId, grade, value)
    }

  /**
   * Columns are read by position in table order: id, intervalSchemeId, grade, value. A null in any
   * column throws at the non-null assertions.
   */
  public override fun <T : Any> executeMapped(mapper: (
    id: Long,
    intervalSchemeId: Long,
    grade: Int,
    value: DateTimeSpan,
  ) -> T): Query<T> = Query(1705768667, intervalListeners, driver, "Interval.sq", "selectAll", "SELECT * FROM IntervalDb") { cursor ->
      val id = cursor.getLong(0)!!
      val intervalSchemeId = cursor.getLong(1)!!
      // Grade is stored as a long. Since insert and updateGrade write it from an Int, toInt
      // returns the original value.
      val grade = cursor.getLong(2)!!.toInt()
      val value = cursor.getString(3)!!
      val idMapped = id
      val intervalSchemeIdMapped = intervalSchemeId
      val gradeMapped = grade
      val valueMapped = database.intervalDbAdapter.valueAdapter.decode(value)
      mapper(
        idMapped, intervalSchemeIdMapped, gradeMapped, valueMapped)
    }

  public override fun delete(id: Long) {
    driver.execute(-964826731, """DELETE FROM IntervalDb WHERE id = ?""", 1) {
          bindLong(1, id)
        }
    notifyQueries(-964826731) {
      database.intervalQueries.intervalListeners + database.intervalQueries.existsListeners
    }
  }

  public override fun selectExists(id: Long): Query<Boolean> {
    // SELECT EXISTS yields 1 when a row with that id is present and 0 otherwise, so the comparison
    // with 1L gives true or false.
    return IntervalExistsQuery(id) { cursor ->
      cursor.getLong(0)!! == 1L
    }
  }

  public override fun updateGrade(grade: Int, id: Long) {
    driver.execute(2077960932, """UPDATE IntervalDb SET grade = ? WHERE id = ?""", 2) {
          bindLong(1, grade.toLong())
          bindLong(2, id)
        }
    notifyQueries(2077960932) {
      database.intervalQueries.intervalListeners + database.intervalQueries.existsListeners
    }
  }

  public override fun updateValue(value: DateTimeSpan, id: Long) {
    driver.execute(2091318398, """UPDATE IntervalDb SET value = ? WHERE id = ?""", 2) {
          bindString(1, database.intervalDbAdapter.valueAdapter.encode(value))
          bindLong(2, id)
        }
    notifyQueries(2091318398) {
      database.intervalQueries.intervalListeners + database.intervalQueries.existsListeners
    }
  }

  /**
   * Binds the id only when execute runs and registers with existsListeners, so any write in this
   * class makes it re-run.
   */
  public inner class IntervalExistsQuery<out T : Any>(
    @JvmField
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(existsListeners, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-918726586, """SELECT EXISTS (SELECT * FROM IntervalDb WHERE id = ?)""", 1) {
            bindLong(1, id)
          }

    public override fun toString(): String = "Interval.sq:exists"
  }
}
