/*
 * Stores nullable string values under numeric keys in the KeyValue table and serves them through
 * live queries. Reads come in three shapes, by one key, by a set of keys or over every row, and
 * each shape registers its queries in its own list. insert writes with REPLACE and then notifies
 * all three lists, so any open read re-runs. The generic mapped methods turn each row into any
 * type, and the plain getters pass the SelectValue or KeyValue constructors as the mapper.
 */
package com.renrodor.app.database

import app.card.db.FlashcardDatabase
import app.db.KeyValue
import app.db.SelectValue
import app.db.ValueQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class ValueQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), ValueQueries {
  val selectValueQueries: MutableList<Query<*>> = copyOnWriteList()

  val selectValuesQueries: MutableList<Query<*>> = copyOnWriteList()

  val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()

  override fun getById(id: Long): Query<SelectValue> = getMappedById(id, ::SelectValue)

  /**
   * The value column reaches the mapper as String? because it can be null, so the mapper decides
   * what a missing value means.
   */
  override fun <T : Any> getMappedById(id: Long, mapper: (String?) -> T): Query<T> =
    SelectValueQuery(id) { cursor ->
      mapper(
        cursor.getString(0)
      )
    }

  override fun getByIds(keys: Collection<Long>): Query<KeyValue> = getMappedByIds(keys, ::KeyValue)

  override fun <T : Any> getMappedByIds(keys: Collection<Long>, mapper: (Long, String?) -> T):
      Query<T> = SelectValuesQuery(keys) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)
    )
  }

  override fun getAll(): Query<KeyValue> = getAllMapped(::KeyValue)

  override fun <T : Any> getAllMapped(mapper: (Long, String?) -> T): Query<T> = Query(346415374,
      selectAllQueries, driver, "KeyValue.sq", "selectAll", "SELECT * FROM KeyValue") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)
    )
  }

  override fun insert(key: Long?, `value`: String?) {
    // If the key collides with a unique constraint, REPLACE swaps out the old row instead of
    // failing.
    driver.execute(-1160337667, """REPLACE INTO KeyValue VALUES (?, ?)""", 2) {
      bindLong(1, key)
      bindString(2, value)
    }
    // All three read lists are notified because any of them may include the key just written.
    notifyQueries(-1160337667) {
      database.valueQueries.selectValueQueries + database.valueQueries.selectValuesQueries +
          database.valueQueries.selectAllQueries
    }
  }

  inner class SelectValueQuery<out T : Any>(
    @JvmField
    val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectValueQueries, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-2083204706,
        """SELECT value FROM KeyValue WHERE key = ?""", 1) {
      bindLong(1, id)
    }

    override fun toString(): String = "KeyValue.sq:selectValue"
  }

  inner class SelectValuesQuery<out T : Any>(
    @JvmField
    val ids: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectValuesQueries, mapper) {
    /**
     * The identifier is null because the SQL text changes with the number of ids, so no single
     * cached statement fits. Three ids give IN (?, ?, ?), bound to positions 1 to 3.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null,
        "SELECT * FROM KeyValue WHERE key IN ${createArguments(count = ids.size)}", ids.size) {
      // Statement parameters are 1-based
      ids.forEachIndexed { index, id ->
        bindLong(index + 1, id)
      }
    }

    override fun toString(): String = "KeyValue.sq:selectValues"
  }
}
