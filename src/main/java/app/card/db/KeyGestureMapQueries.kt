/*
 * Stores mappings from a key gesture to an action in KeyGestureMapDb. Both values are encoded to
 * strings through the database's adapters on write and decoded on read. Insert notifies
 * keyGestureListeners, where selectAll and mapAll queries register, so observers re-run after each
 * change.
 */
package app.card.db

import app.db.KeyGestureMap
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class KeyGestureMapQueries(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), app.db.KeyGestureMapQueries {
  public val keyGestureListeners: MutableList<Query<*>> = copyOnWriteList()

  public override fun insert(KeyGestureMapDb: KeyGestureMap) {
    // REPLACE INTO overwrites a row that clashes on a unique key instead of failing, so insert
    // also serves to change an existing mapping.
    driver.execute(-333522101, """REPLACE INTO KeyGestureMapDb VALUES (?, ?)""", 2) {
          bindString(1, database.keyGestureMapDbAdapter.keyGestureAdapter.encode(KeyGestureMapDb.keyGesture))
          bindString(2, database.keyGestureMapDbAdapter.keyGestureActionAdapter.encode(KeyGestureMapDb.keyGestureAction))
        }
    notifyQueries(-333522101) { database.keyGestureMapQueries.keyGestureListeners }
  }

  public override fun selectAll(): Query<KeyGestureMap> = mapAll { keyGesture, keyGestureAction ->
      KeyGestureMap(
        keyGesture,
        keyGestureAction)
    }

  /**
   * Decodes column 0 as the gesture and column 1 as the action before calling the mapper; a null
   * column throws at the assertion.
   */
  public override fun <T : Any> mapAll(mapper: (KeyGesture, KeyGestureAction) -> T): Query<T> = Query(347224540, keyGestureListeners, driver, "KeyGestureMap.sq", "selectAll", "SELECT * FROM KeyGestureMapDb") { cursor ->
      mapper(
        database.keyGestureMapDbAdapter.keyGestureAdapter.decode(cursor.getString(0)!!),
        database.keyGestureMapDbAdapter.keyGestureActionAdapter.decode(cursor.getString(1)!!)
      )
    }
}
