/*
 * Maps the GradingDb table to and from Grading objects. Each write binds its parameters through
 * the driver, turning grade-change values into strings with the database's gradingDbAdapter and
 * booleans into 1 or 0, then notifies the registered queries so their listeners re-run. Reads
 * return Query objects: selectAll decodes rows back through the same adapters, and ExistsQuery
 * checks a single id. Every write notifies both listener lists, reading them from
 * database.gradingQueries rather than from this instance.
 */
package app.card.data.db

import app.db.model.Grading
import app.card.db.FlashcardDatabase
import app.db.model.GradingQueries
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class GradingQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver
) : TransacterImpl(driver), GradingQueries {
  /**
   * Queries built by executeMapped register here; the copy-on-write list lets notification iterate
   * while listeners are added or removed.
   */
  internal val queries: MutableList<Query<*>> = copyOnWriteList()
  /**
   * ExistsQuery instances register here instead, yet every write below notifies them too.
   */
  internal val watchedQueries: MutableList<Query<*>> = copyOnWriteList()

  public override fun updateOnFirstCorrectAnswer(onFirstCorrectAnswer: GradeChangeOnCorrectAnswer,
      id: Long) {
    // The bind block fills placeholders by 1-based index, and the count of 2 must match the number
    // of ? marks.
    driver.execute(-1550057205, """
    |UPDATE GradingDb SET onFirstCorrectAnswer = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(1, database.gradingDbAdapter.onFirstCorrectAnswerAdapter.encode(onFirstCorrectAnswer))
      bindLong(2, id)
    }
    // The same identifier passed to execute is handed to notifyQueries together with both lists.
    notifyQueries(-1550057205) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  public override fun insert(GradingDb: Grading) {
    driver.execute(-1346408284, """
    |INSERT INTO GradingDb VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
      // INSERT names no columns, so binding order must follow the table's column order: id, the
      // two first-answer changes around askAgain, then the two repeated-answer changes.
      bindLong(1, GradingDb.id)
      bindString(2, database.gradingDbAdapter.onFirstCorrectAnswerAdapter.encode(GradingDb.onFirstCorrectAnswer))
      bindString(3, database.gradingDbAdapter.onFirstWrongAnswerAdapter.encode(GradingDb.onFirstWrongAnswer))
      // askAgain is stored as an integer, with true as 1 and false as 0.
      bindLong(4, if (GradingDb.askAgain) 1L else 0L)
      bindString(5, database.gradingDbAdapter.onRepeatedCorrectAnswerAdapter.encode(GradingDb.onRepeatedCorrectAnswer))
      bindString(6, database.gradingDbAdapter.onRepeatedWrongAnswerAdapter.encode(GradingDb.onRepeatedWrongAnswer))
    }
    notifyQueries(-1346408284) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  public override fun updateOnRepeatedWrongAnswer(onRepeatedWrongAnswer: GradeChangeOnWrongAnswer,
      id: Long) {
    driver.execute(38106430, """
    |UPDATE GradingDb SET onRepeatedWrongAnswer = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(1, database.gradingDbAdapter.onRepeatedWrongAnswerAdapter.encode(onRepeatedWrongAnswer))
      bindLong(2, id)
    }
    notifyQueries(38106430) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  /**
   * Passes Grading's constructor as the mapper, so each row becomes one Grading.
   */
  public override fun selectAll(): Query<Grading> = executeMapped { id, onFirstCorrectAnswer,
      onFirstWrongAnswer, askAgain, onRepeatedCorrectAnswer, onRepeatedWrongAnswer ->
    Grading(
      id,
      onFirstCorrectAnswer,
      onFirstWrongAnswer,
      askAgain,
      onRepeatedCorrectAnswer,
      onRepeatedWrongAnswer
    )
  }

  /**
   * Cursor indexes 0 to 5 follow SELECT * column order. Each !! throws when a column is NULL.
   * askAgain reads true only for exactly 1, so a stored 2 comes back false.
   */
  public override fun <T : Any> executeMapped(mapper: (
    id: Long,
    onFirstCorrectAnswer: GradeChangeOnCorrectAnswer,
    onFirstWrongAnswer: GradeChangeOnWrongAnswer,
    askAgain: Boolean,
    onRepeatedCorrectAnswer: GradeChangeOnCorrectAnswer,
    onRepeatedWrongAnswer: GradeChangeOnWrongAnswer,
  ) -> T): Query<T> = Query(-1481055942, queries, driver, "Grading.sq", "selectAll", """
  |SELECT * FROM GradingDb
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      database.gradingDbAdapter.onFirstCorrectAnswerAdapter.decode(cursor.getString(1)!!),
      database.gradingDbAdapter.onFirstWrongAnswerAdapter.decode(cursor.getString(2)!!),
      cursor.getLong(3)!! == 1L,
      database.gradingDbAdapter.onRepeatedCorrectAnswerAdapter.decode(cursor.getString(4)!!),
      database.gradingDbAdapter.onRepeatedWrongAnswerAdapter.decode(cursor.getString(5)!!)
    )
  }

  public override fun updateOnRepeatedCorrectAnswer(onRepeatedCorrectAnswer:
      GradeChangeOnCorrectAnswer, id: Long) {
    driver.execute(-398893701, """
    |UPDATE GradingDb SET onRepeatedCorrectAnswer = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(1, database.gradingDbAdapter.onRepeatedCorrectAnswerAdapter.encode(onRepeatedCorrectAnswer))
      bindLong(2, id)
    }
    notifyQueries(-398893701) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  public override fun updateOnFirstWrongAnswer(onFirstWrongAnswer: GradeChangeOnWrongAnswer, id: Long) {
    driver.execute(1511767246, """
    |UPDATE GradingDb SET onFirstWrongAnswer = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(1, database.gradingDbAdapter.onFirstWrongAnswerAdapter.encode(onFirstWrongAnswer))
      bindLong(2, id)
    }
    notifyQueries(1511767246) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  public override fun updateAskAgain(askAgain: Boolean, id: Long) {
    // Same 1/0 encoding as insert, so selectAll decodes the stored flag consistently.
    driver.execute(807060283, """
    |UPDATE GradingDb SET askAgain = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindLong(1, if (askAgain) 1L else 0L)
      bindLong(2, id)
    }
    notifyQueries(807060283) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  public override fun delete(id: Long) {
    // When no row has this id nothing is deleted, but listeners are still notified.
    driver.execute(-1498074218, """
    |DELETE FROM GradingDb WHERE id = ?
    """.trimMargin(), 1) {
      bindLong(1, id)
    }
    notifyQueries(-1498074218) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  /**
   * EXISTS yields 1 or 0, and only 1 maps to true.
   */
  public override fun selectExists(id: Long): Query<Boolean> = ExistsQuery(id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  // Removes only the gradings that no exercise preference refers to
  public override fun deleteAll() {
    // If ExercisePreferenceDb is empty, the subquery returns no ids, NOT IN holds for every row,
    // and the whole table is cleared. If it refers to ids 3 and 7, only those rows remain.
    driver.execute(2130353420, """
    |DELETE FROM GradingDb
    |WHERE id NOT IN (SELECT gradingId FROM ExercisePreferenceDb)
    """.trimMargin(), 0)
    notifyQueries(2130353420) { database.gradingQueries.queries +
        database.gradingQueries.watchedQueries }
  }

  /**
   * Holds the id so that each re-execution after a notification binds the same value again.
   */
  inner class ExistsQuery<out T : Any>(
    @JvmField
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(watchedQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-1451974073, """
        |SELECT EXISTS (SELECT * FROM GradingDb WHERE id = ?)
        """.trimMargin(), 1) {
          bindLong(1, id)
        }

    /**
     * Fixed label naming the source file and query, used when the query is printed.
     */
    public override fun toString(): String = "Grading.sq:exists"
  }
}
