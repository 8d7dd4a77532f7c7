/*
 * Runs the DeckListDb table's SQL through a SqlDriver. Reads return Query objects that run again
 * when notified, and writes execute at once and then notify listeners. Each write notifies both
 * listener lists (selectAll and exists), reaching them through database.deckListQueries. The
 * deckIds set is stored as a text column and converted by deckIdsAdapter on writes and reads.
 */
package app.card.db

import app.db.model.DeckListDb
import app.db.model.DeckListQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class DeckListQueriesImpl(private val database: FlashcardDatabase, private val driver: SqlDriver) : TransacterImpl(driver), DeckListQueries {
  // Queries created by executeMapped, notified on every change
  val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()

  // Queries created by existsById, notified on every change
  val allQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * SELECT * column order must match id, name, color, deckIds, because executeMapped reads by
   * position.
   */
  override fun selectAll(): Query<DeckListDb> = executeMapped { id: Long, name: String, color: Int, deckIds: Set<Long> ->
    DeckListDb(
        id,
        name,
        color,
        deckIds
    )
  }

  /**
   * Column 2 is read as Long and narrowed to Int, and column 3 text is decoded to a set; each !!
   * throws if its column is NULL.
   */
  override fun <T : Any> executeMapped(mapper: (
      Long,
      String,
      Int,
      Set<Long>,
  ) -> T): Query<T> = Query(
      -405_406_215,
      selectAllQueries,
      driver,
      "DeckList.sq",
      "selectAll",
      "SELECT * FROM DeckListDb"
  ) { cursor ->
    mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getLong(2)!!.toInt(),
        database.deckListDbAdapter.deckIdsAdapter.decode(cursor.getString(3)!!)
    )
  }

  override fun insert(DeckListDb: DeckListDb) {
    driver.execute(
        identifier = -784_686_011,
        sql = "INSERT INTO DeckListDb VALUES (?, ?, ?, ?)",
        parameters = 4
    ) {
      // Indexes are 1-based and follow table column order, since the INSERT names no columns.
      bindLong(1, DeckListDb.id)
      bindString(2, DeckListDb.name)
      bindLong(3, DeckListDb.color.toLong())
      bindString(4, database.deckListDbAdapter.deckIdsAdapter.encode(DeckListDb.deckIds))
    }
    notifyQueries(-784_686_011) { database.deckListQueries.selectAllQueries + database.deckListQueries.allQueries }
  }

  /**
   * Notifies listeners even when no row matched the id.
   */
  override fun delete(id: Long) {
    driver.execute(
        identifier = -936_351_945,
        sql = "DELETE FROM DeckListDb WHERE id = ?",
        parameters = 1
    ) { bindLong(1, id) }
    notifyQueries(-936_351_945) { database.deckListQueries.selectAllQueries + database.deckListQueries.allQueries }
  }

  /**
   * EXISTS yields 1 or 0, so an existing id maps 1 to true and a missing one maps 0 to false.
   */
  override fun existsById(id: Long): Query<Boolean> = ExistsQuery(
      id = id,
      mapper = { cursor -> cursor.getLong(0)!! == 1L }
  )

  /**
   * Registered in allQueries so writes rerun it, and each execute binds the stored id again.
   */
  inner class ExistsQuery <out T : Any>(@JvmField val id: Long, mapper: (SqlCursor) -> T) : Query<T>(allQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
        identifier = -890_251_800,
        sql = "SELECT EXISTS (SELECT * FROM DeckListDb WHERE id = ?)",
        parameters = 1
    ) { bindLong(1, id) }

    override fun toString(): String = "DeckList.sq:exists"
  }

  override fun updateColor(color: Int, id: Long) {
    driver.execute(
        identifier = 459_690_510,
        sql = "UPDATE DeckListDb SET color = ? WHERE id = ?",
        parameters = 2
    ) {
      bindLong(1, color.toLong())
      bindLong(2, id)
    }
    notifyQueries(459_690_510) { database.deckListQueries.selectAllQueries + database.deckListQueries.allQueries }
  }

  /**
   * Replaces the whole stored set rather than merging with it.
   */
  override fun updateDeckIds(deckIds: Set<Long>, id: Long) {
    driver.execute(
        identifier = -26_306_246,
        sql = "UPDATE DeckListDb SET deckIds = ? WHERE id = ?",
        parameters = 2
    ) {
      bindString(1, database.deckListDbAdapter.deckIdsAdapter.encode(deckIds))
      bindLong(2, id)
    }
    notifyQueries(-26_306_246) { database.deckListQueries.selectAllQueries + database.deckListQueries.allQueries }
  }

  override fun updateName(name: String, id: Long) {
    driver.execute(
        identifier = 1_677_710_976,
        sql = "UPDATE DeckListDb SET name = ? WHERE id = ?",
        parameters = 2
    ) {
      bindString(1, name)
      bindLong(2, id)
    }
    notifyQueries(1_677_710_976) { database.deckListQueries.selectAllQueries + database.deckListQueries.allQueries }
  }
}
