/*
 * Maps rows of the CardDb table to and from CardDb objects through a SqlDriver, with one method
 * per insert, update or read. Each write runs a single bound SQL statement and then calls
 * notifyQueries under the same integer it passed to execute, so that queries listening on the
 * listed query lists re-run. Reads return Query objects: selectAll goes through executeMapped,
 * while the two inner Query classes store their arguments and bind them each time they execute.
 * The lastTestedAt column is converted through database.cardDbAdapter in both directions.
 */
package app.card.db

import app.db.model.CardDb
import com.soywiz.klock.DateTime
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

public class CardQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), app.db.model.CardQueries {
  /**
   * Queries built over this list are kept in it so that a notification can reach each one; the
   * copy-on-write list lets queries join or leave while a notification is iterating over it.
   */
  public val existsQueries: MutableList<Query<*>> = copyOnWriteList()

  public val selectIdByDeckIdAndOrdinalQueries: MutableList<Query<*>> = copyOnWriteList()

  public val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()

  public override fun `countDue`(currentLap: Long, nextOrdinal: Int): Query<Long> =
      SelectIdByDeckIdAndOrdinalQuery(currentLap, nextOrdinal) { cursor ->
    cursor.getLong(0)!!
  }

  public override fun `insert`(
    obj: CardDb,
  ) {
    // The statement names no columns, so the nine bindings must follow the table's column order,
    // which is also the order executeMapped reads by index 0 to 8.
    driver.execute(-2122527058, """INSERT INTO CardDb VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)""",
        9) {
      bindLong(1, obj.id)
      bindLong(2, obj.deckId)
      bindLong(3, obj.ordinal.toLong())
      bindString(4, obj.question)
      bindString(5, obj.answer)
      bindLong(6, obj.lap.toLong())
      // Booleans are stored as 1 or 0; executeMapped reads only 1 as true.
      bindLong(7, if (obj.learned) 1L else 0L)
      bindLong(8, obj.grade.toLong())
      // A null lastTestedAt skips the adapter and binds SQL NULL; otherwise the adapter encodes
      // the DateTime to a Long.
      bindLong(9, obj.lastTestedAt?.let { database.cardDbAdapter.lastTestedAtAdapter.encode(it) })
    }
    notifyQueries(-2122527058, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  public override fun `updateOrdinal`(
    value_: Int,
    id: Long,
  ) {
    driver.execute(-926557229, """UPDATE CardDb SET ordinal = ? WHERE id = ?""", 2) {
      // ordinal, lap and grade are Int in Kotlin but are bound as Long; executeMapped narrows them
      // back with toInt.
      bindLong(1, value_.toLong())
      bindLong(2, id)
    }
    notifyQueries(-926557229, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  public override fun `updateLearned`(
    value_: Boolean,
    id: Long,
  ) {
    driver.execute(-1611894213, """UPDATE CardDb SET isLearned = ? WHERE id = ?""", 2) {
      bindLong(1, if (value_) 1L else 0L)
      bindLong(2, id)
    }
    notifyQueries(-1611894213, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  /**
   * Builds a CardDb from the values executeMapped has already decoded, passing the isLearned
   * column into the learned property.
   */
  public override fun `selectAll`(): Query<CardDb> = executeMapped { id, deckId, ordinal, question,
      answer, lap, isLearned, grade, lastTestedAt ->
    CardDb(
      id = id!!,
      deckId = deckId!!,
      ordinal = ordinal!!.toInt(),
      question = question!!,
      answer = answer!!,
      lap = lap!!.toInt(),
      learned = isLearned!!,
      grade = grade!!.toInt(),
      lastTestedAt = lastTestedAt,
    )
  }

  /**
   * SELECT EXISTS yields a single row holding 1 or 0, so comparing with 1L turns it into true or
   * false.
   */
  public override fun `existsById`(id: Long): Query<Boolean> = ExistsQuery(id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  public override fun `updateAnswer`(
    value_: String,
    id: Long,
  ) {
    driver.execute(-1126667748, """UPDATE CardDb SET answer = ? WHERE id = ?""", 2) {
      bindString(1, value_)
      bindLong(2, id)
    }
    notifyQueries(-1126667748, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  public override fun `updateGrade`(
    value_: Int,
    id: Long,
  ) {
    driver.execute(-1554722375, """UPDATE CardDb SET grade = ? WHERE id = ?""", 2) {
      bindLong(1, value_.toLong())
      bindLong(2, id)
    }
    notifyQueries(-1554722375, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  public override fun `updateLastTestedAt`(
    lastTestedAt: DateTime?,
    id: Long,
  ) {
    driver.execute(368148824, """UPDATE CardDb SET lastTestedAt = ? WHERE id = ?""", 2) {
      // Passing null clears lastTestedAt for the card, because the let is skipped and NULL is
      // bound.
      bindLong(1, lastTestedAt?.let { database.cardDbAdapter.lastTestedAtAdapter.encode(it) })
      bindLong(2, id)
    }
    notifyQueries(368148824, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  /**
   * Rows come back sorted by ordinal. Each column is read by position, so the mapper's parameters
   * must stay in table order. For example, a row whose column 6 is 0 and column 8 is NULL gives
   * isLearned = false and lastTestedAt = null.
   */
  public override fun <T : Any> executeMapped(mapper: (
    id: Long,
    deckId: Long,
    ordinal: Int,
    question: String,
    answer: String,
    lap: Int,
    isLearned: Boolean,
    grade: Int,
    lastTestedAt: DateTime?,
  ) -> T): Query<T> = Query(1268469488, selectAllQueries, driver, "Card.sq", "selectAll",
      "SELECT * FROM CardDb ORDER BY ordinal") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!.toInt(),
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!.toInt(),
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!!.toInt(),
      cursor.getLong(8)?.let { database.cardDbAdapter.lastTestedAtAdapter.decode(it) },
    )
  }

  public override fun `updateQuestion`(
    value_: String,
    id: Long,
  ) {
    driver.execute(-1062254908, """UPDATE CardDb SET question = ? WHERE id = ?""", 2) {
      bindString(1, value_)
      bindLong(2, id)
    }
    notifyQueries(-1062254908, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  public override fun `updateLap`(
    value_: Int,
    id: Long,
  ) {
    driver.execute(1035256829, """UPDATE CardDb SET lap = ? WHERE id = ?""", 2) {
      bindLong(1, value_.toLong())
      bindLong(2, id)
    }
    notifyQueries(1035256829, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  public override fun `selectByDeckAndLap`(deckId: Long, currentLap: Int) {
    driver.execute(2020774304, """DELETE FROM CardDb WHERE deckId = ? AND ordinal = ?""", 2) {
      bindLong(1, deckId)
      bindLong(2, currentLap.toLong())
    }
    notifyQueries(2020774304, { database.schemaQueries.selectAllQueries +
        database.schemaQueries.selectIdByDeckIdAndOrdinalQueries +
        database.schemaQueries.existsQueries })
  }

  /**
   * Keeps deckId and ordinal as fields so that every re-execution after a notification binds the
   * same arguments again.
   */
  public inner class SelectIdByDeckIdAndOrdinalQuery<out T : Any>(
        @JvmField
        public val deckId: Long,
        @JvmField
        public val ordinal: Int,
        mapper: (SqlCursor) -> T,
      ) : Query<T>(selectIdByDeckIdAndOrdinalQueries, mapper) {
    /**
     * Returns only the id column; the mapper given to the constructor reads it at index 0.
     */
    public override fun `execute`(): SqlCursor =
        driver.executeQuery(-1750747935, """SELECT id FROM CardDb WHERE deckId = ? AND ordinal = ?""",
        2) {
      bindLong(1, deckId)
      bindLong(2, ordinal.toLong())
    }

    /**
     * A fixed label naming the source file and the query, not the bound values.
     */
    public override fun toString(): String = "Card.sq:selectIdByDeckIdAndOrdinal"
  }

  /**
   * Holds the id to check and registers with existsQueries, so writes that notify that list make
   * it re-run.
   */
  public inner class ExistsQuery<out T : Any>(
        @JvmField
        public val id: Long,
        mapper: (SqlCursor) -> T,
      ) : Query<T>(existsQueries, mapper) {
    /**
     * Binds the stored id each time the query runs.
     */
    public override fun `execute`(): SqlCursor =
        driver.executeQuery(2066874449, """SELECT EXISTS (SELECT * FROM CardDb WHERE id = ?)""", 1) {
      bindLong(1, id)
    }

    public override fun toString(): String = "Card.sq:exists"
  }
}
