/*
 * Runs the SQL for SharedExercisePreferenceDb: it inserts an exercise preference id, reads all
 * stored ids and deletes rows by id. Each write executes its statement through the driver and then
 * calls notifyQueries with this instance's queries list, so that Query objects created by
 * selectExercisePreferences run again.
 */
package app.card.db

import app.db.model.SharedExercisePreferenceQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class SharedExercisePreferenceQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver
) : TransacterImpl(driver), SharedExercisePreferenceQueries {
  /**
   * Live queries register in this list, and it is the list passed to notifyQueries after each
   * write.
   */
  internal val queries: MutableList<Query<*>> = copyOnWriteList()

  override fun updateExercisePreferenceId(exercisePreferenceId: Long?) {
    // This adds a new row rather than changing an existing one, and a null id is bound as SQL
    // NULL.
    driver.execute(1824312886, """INSERT INTO SharedExercisePreferenceDb(exercisePreferenceId) VALUES (?)""", 1) {
          bindLong(1, exercisePreferenceId)
        }
    notifyQueries(1824312886, {database.sharedExercisePreferenceQueries.queries})
  }

  override fun selectExercisePreferences(): Query<Long> = Query(-1742421400, queries, driver,
      "SharedExercisePreference.sq", "selectAll", """SELECT * FROM SharedExercisePreferenceDb""") { cursor ->
    cursor.getLong(0)!!
  }

  override fun deleteExercisePreference(exercisePreferenceId: Long) {
    driver.execute(1672646952, """DELETE FROM SharedExercisePreferenceDb WHERE exercisePreferenceId = ?""", 1) {
          bindLong(1, exercisePreferenceId)
        }
    notifyQueries(1672646952, {database.sharedExercisePreferenceQueries.queries})
  }
}
