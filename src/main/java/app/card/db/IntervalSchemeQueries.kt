/*
 * Manages the IntervalSchemeDb table, reading only its first column, the id. Insert and both
 * deletes run their statement and then notify the scheme and exists listener lists, so open
 * selectAll and exists queries re-run.
 */
package app.card.db

import app.db.model.IntervalScheme
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class IntervalSchemeQueries(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), app.db.model.IntervalSchemeQueries {
  public val intervalSchemeListeners: MutableList<Query<*>> = copyOnWriteList()

  public val existsListeners: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Only column 0 is read, so the query yields ids rather than whole rows; a null there throws at
   * the assertion.
   */
  public override fun selectAll(): Query<Long> = Query(1581677110, intervalSchemeListeners, driver, "IntervalScheme.sq", "selectAll", "SELECT * FROM IntervalSchemeDb") { cursor ->
      cursor.getLong(0)!!
    }

  public override fun delete(id: Long) {
    driver.execute(1938463770, """DELETE FROM IntervalSchemeDb WHERE id = ?""", 1) {
          bindLong(1, id)
        }
    notifyQueries(1938463770) {
      database.intervalSchemeQueries.intervalSchemeListeners +
          database.intervalSchemeQueries.existsListeners
    }
  }

  public override fun selectExists(id: Long): Query<Boolean> {
    // EXISTS returns 1 or 0, which the mapper turns into true or false.
    return IntervalSchemeExistsQuery(id) { cursor ->
      cursor.getLong(0)!! == 1L
    }
  }

  public override fun deleteAll() {
    // Removes only schemes that no ExercisePreferenceDb row refers to, so referenced schemes stay.
    // Under SQL rules, if any intervalSchemeId there is NULL, NOT IN matches nothing and no row is
    // removed.
    driver.execute(1725469328, """
        |DELETE FROM IntervalSchemeDb
        |WHERE id NOT IN (SELECT intervalSchemeId FROM ExercisePreferenceDb)
        """.trimMargin(), 0)
    notifyQueries(1725469328) {
      database.intervalSchemeQueries.intervalSchemeListeners +
          database.intervalSchemeQueries.existsListeners
    }
  }

  public override fun insert(IntervalSchemeDb: IntervalScheme) {
    driver.execute(2090129704, """INSERT INTO IntervalSchemeDb VALUES (?)""", 1) {
          bindLong(1, IntervalSchemeDb.id)
        }
    notifyQueries(2090129704) {
      database.intervalSchemeQueries.intervalSchemeListeners +
          database.intervalSchemeQueries.existsListeners
    }
  }

  /**
   * The id is bound when execute runs, and the query registers with existsListeners so that
   * insert, delete and deleteAll refresh it.
   */
  public inner class IntervalSchemeExistsQuery<out T : Any>(
    @JvmField
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(existsListeners, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(1984563915, """SELECT EXISTS (SELECT * FROM IntervalSchemeDb WHERE id = ?)""", 1) {
            bindLong(1, id)
          }

    public override fun toString(): String = "IntervalScheme.sq:exists"
  }
}
