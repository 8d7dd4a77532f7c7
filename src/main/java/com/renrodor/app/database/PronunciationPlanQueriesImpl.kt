/*
 * Reads and writes pronunciation plan rows, each an id paired with a list of playback events that
 * is stored as one encoded text column. The event list passes through the database's
 * pronunciationEventsAdapter: encode on writes and decode on reads. Every write runs its SQL
 * through the driver and then notifies both query lists, so live queries from mapPlanRows and
 * selectPlanExists re-run after the change.
 */
package com.renrodor.app.database

import app.card.db.FlashcardDatabase
import app.db.model.PronunciationPlanDb
import app.db.model.PronunciationPlanQueries
import app.cards.PlaybackEvent
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class PronunciationPlanQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), PronunciationPlanQueries {
  /**
   * Live queries built by mapPlanRows register in this list, and every write passes it to
   * notifyQueries so their listeners refresh.
   */
  val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()

  val existsQueries: MutableList<Query<*>> = copyOnWriteList()

  override fun selectPlans(): Query<PronunciationPlanDb> = mapPlanRows(::PronunciationPlanDb)

  /**
   * Column 0 is the id and column 1 is the encoded event list, and the !! asserts that neither
   * comes back null.
   */
  override fun <T : Any> mapPlanRows(mapper: (Long, List<PlaybackEvent>) -> T): Query<T> =
      Query(1827470192, selectAllQueries, driver, "PronunciationPlan.sq", "selectAll",
      "SELECT * FROM PronunciationPlanDb") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      database.pronunciationPlanDbAdapter.pronunciationEventsAdapter.decode(cursor.getString(1)!!)
    )
  }

  /**
   * SQLite's EXISTS yields 0 or 1, so when a row with id 5 is present the cursor holds 1 and the
   * query maps it to true.
   */
  override fun selectPlanExists(id: Long): Query<Boolean> = ExistsQuery(id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Replaces the event list of an existing row, so when no row has this id the UPDATE matches
   * nothing and nothing is stored.
   */
  override fun insertEvents(pronunciationEvents: List<PlaybackEvent>, id: Long) {
    driver.execute(-661741648,
        """UPDATE PronunciationPlanDb SET pronunciationEvents = ? WHERE id = ?""", 2) {
      bindString(1, database.pronunciationPlanDbAdapter.pronunciationEventsAdapter.encode(pronunciationEvents))
      bindLong(2, id)
    }
    // Both lists are read through database.pronunciationPlanQueries, so the listeners notified are
    // those registered on the instance the database exposes.
    notifyQueries(-661741648) {
      database.pronunciationPlanQueries.selectAllQueries + database.pronunciationPlanQueries.existsQueries
    }
  }

  override fun insertPlan(PronunciationPlanDb: PronunciationPlanDb) {
    // Values bind by position, the id first and the encoded events second.
    driver.execute(585003566, """INSERT INTO PronunciationPlanDb VALUES (?, ?)""", 2) {
      bindLong(1, PronunciationPlanDb.id)
      bindString(2,
          database.pronunciationPlanDbAdapter.pronunciationEventsAdapter.encode(PronunciationPlanDb.pronunciationEvents))
    }
    notifyQueries(585003566) {
      database.pronunciationPlanQueries.selectAllQueries + database.pronunciationPlanQueries.existsQueries
    }
  }

  override fun deletePlan(id: Long) {
    driver.execute(433337632, """DELETE FROM PronunciationPlanDb WHERE id = ?""", 1) {
      bindLong(1, id)
    }
    notifyQueries(433337632) {
      database.pronunciationPlanQueries.selectAllQueries + database.pronunciationPlanQueries.existsQueries
    }
  }

  // Removes plans that no exercise preference refers to
  override fun deleteAll() {
    driver.execute(1227935510, """
        |DELETE FROM PronunciationPlanDb
        |WHERE id NOT IN (SELECT pronunciationPlanId FROM ExercisePreferenceDb)
        """.trimMargin(), 0)
    notifyQueries(1227935510) {
      database.pronunciationPlanQueries.selectAllQueries + database.pronunciationPlanQueries.existsQueries
    }
  }

  inner class ExistsQuery<out T : Any>(
    @JvmField
    val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(existsQueries, mapper) {
    /**
     * Runs again each time the query executes, binding the id captured when it was built.
     */
    override fun execute(): SqlCursor = driver.executeQuery(479437777,
        """SELECT EXISTS (SELECT * FROM PronunciationPlanDb WHERE id = ?)""", 1) {
      bindLong(1, id)
    }

    override fun toString(): String = "PronunciationPlan.sq:exists"
  }
}
