/*
 * Keeps JSON text under string keys in the SerializableDb table. save writes a row, clear empties
 * the table, and getByKey returns a live Query for one key's jsonData. Both writes notify
 * allQueries, so every SelectJsonDataQuery created by getByKey re-runs afterwards.
 */
package app.card.db

import app.db.DbQueries
import app.db.SerializableDb
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class SerializableQueries(
    private val database: FlashcardDatabase,
    private val driver: SqlDriver,
) : TransacterImpl(driver), DbQueries {
    internal val allQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * REPLACE removes any row that conflicts on a unique or primary key before it inserts, so
     * where key has such a constraint, saving an existing key overwrites its JSON.
     */
    override fun save(SerializableDb: SerializableDb) {
        driver.execute(
            identifier = -1632261712,
            sql = "REPLACE INTO SerializableDb VALUES (?, ?)",
            parameters = 2
        ) {
            bindString(1, SerializableDb.key)
            bindString(2, SerializableDb.jsonData)
        }
        notifyQueries(-1632261712) { database.serializableQueries.allQueries }
    }

    override fun clear() {
        driver.execute(
            identifier = -843759630,
            sql = "DELETE FROM SerializableDb",
            parameters = 0
        )
        notifyQueries(-843759630) { database.serializableQueries.allQueries }
    }

    /**
     * A key with no row gives an empty result. The !! throws if the stored jsonData is NULL.
     */
    override fun getByKey(key: String): Query<String> = SelectJsonDataQuery(key) { cursor ->
        cursor.getString(0)!!
    }

    /**
     * Registers in allQueries, so save and clear make it re-run, and it binds key again on each
     * run.
     */
    internal inner class SelectJsonDataQuery<out T : Any>(
      @JvmField val key: String,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(allQueries, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1901260626,
            sql = "SELECT jsonData FROM SerializableDb WHERE key = ?",
            parameters = 1
        ) {
            bindString(1, key)
        }

        override fun toString(): String = "Serializable.sq:selectJsonData"
    }
}
