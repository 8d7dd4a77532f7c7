/*
 * Reads and writes rows of the DeckDb table through a SqlDriver, turning SQL columns into typed
 * values and back with the adapters held on the database. Reads return live Query objects that
 * register in one of two listener lists: selectAll queries in allQueries and exists queries in
 * singleQueries. Every write runs its statement first and then calls notifyQueries on both lists
 * (as held by database.deckQueries), so any observer re-runs after an insert, update or delete.
 * Column positions are fixed: id, name, createdAt, lastTestedAt, exercisePreferenceId, pinned.
 */
package app.card.db

import app.db.model.DeckDb
import app.db.model.DeckQueries
import com.soywiz.klock.DateTime
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

class DeckQueriesImpl(
    private val database: FlashcardDatabase,
    private val driver: SqlDriver
) : TransacterImpl(driver), DeckQueries {

    // Live queries that are notified whenever the DeckDb table changes
    val allQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Holds ExistsQuery instances, which register here when they are built.
     */
    val singleQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Reads columns by index in table order. createdAt and lastTestedAt are stored as longs and
     * decoded by their adapters, and a null lastTestedAt stays null. The pinned column counts as
     * true only when it is 1, so 1 gives true and 0 gives false.
     */
    override fun <T : Any> executeMapped(mapper: (Long, String, DateTime, DateTime?, Long, Boolean) -> T): Query<T> {
        return Query(197258743, allQueries, driver, "Deck.sq", "selectAll", "SELECT * FROM DeckDb") { cursor ->
            mapper(
                cursor.getLong(0)!!,
                cursor.getString(1)!!,
                database.deckDbAdapter.createdAtAdapter.decode(cursor.getLong(2)!!),
                cursor.getLong(3)?.let { database.deckDbAdapter.lastTestedAtAdapter.decode(it) },
                cursor.getLong(4)!!,
                cursor.getLong(5)!! == 1L
            )
        }
    }

    override fun selectAll(): Query<DeckDb> {
        // The DeckDb constructor parameters must follow the same order as the mapper's columns.
        return executeMapped(::DeckDb)
    }

    override fun exists(id: Long): Query<Boolean> {
        // SELECT EXISTS yields a single row holding 1 or 0, so an id with no row maps to false.
        return ExistsQuery(id) { cursor ->
            cursor.getLong(0)!! == 1L
        }
    }

    override fun insert(DeckDb: DeckDb) {
        // The insert is positional, so the bind order must match the table's column order.
        driver.execute(-1136728825, """INSERT INTO DeckDb VALUES (?, ?, ?, ?, ?, ?)""", 6) {
            bindLong(1, DeckDb.id)
            bindString(2, DeckDb.name)
            bindLong(3, database.deckDbAdapter.createdAtAdapter.encode(DeckDb.createdAt))
            // A null lastTestedAt binds SQL NULL.
            bindLong(4, DeckDb.lastTestedAt?.let { database.deckDbAdapter.lastTestedAtAdapter.encode(it) })
            bindLong(5, DeckDb.exercisePreferenceId)
            bindLong(6, if (DeckDb.pinned) 1L else 0L)
        }
        // Runs only after the statement has executed, so re-run queries see the new row.
        notifyQueries(-1136728825) {
            database.deckQueries.allQueries + database.deckQueries.singleQueries
        }
    }

    override fun updatePinned(pinned: Boolean, id: Long) {
        driver.execute(-1182089767, """UPDATE DeckDb SET isPinned = ? WHERE id = ?""", 2) {
            bindLong(1, if (pinned) 1L else 0L)
            bindLong(2, id)
        }
        notifyQueries(-1182089767) {
            database.deckQueries.allQueries + database.deckQueries.singleQueries
        }
    }

    override fun updateName(name: String, id: Long) {
        driver.execute(-1114511806, """UPDATE DeckDb SET name = ? WHERE id = ?""", 2) {
            bindString(1, name)
            bindLong(2, id)
        }
        notifyQueries(-1114511806) {
            database.deckQueries.allQueries + database.deckQueries.singleQueries
        }
    }

    override fun updateLastTestedAt(lastTestedAt: DateTime?, id: Long) {
        driver.execute(1808783921, """UPDATE DeckDb SET lastTestedAt = ? WHERE id = ?""", 2) {
            // Passing null clears the stored timestamp.
            bindLong(1, lastTestedAt?.let { database.deckDbAdapter.lastTestedAtAdapter.encode(lastTestedAt) })
            bindLong(2, id)
        }
        notifyQueries(1808783921) {
            database.deckQueries.allQueries + database.deckQueries.singleQueries
        }
    }

    override fun updateExercisePreference(exercisePreferenceId: Long, id: Long) {
        driver.execute(1002924805, """UPDATE DeckDb SET exercisePreferenceId = ? WHERE id = ?""", 2) {
            bindLong(1, exercisePreferenceId)
            bindLong(2, id)
        }
        notifyQueries(1002924805) {
            database.deckQueries.allQueries + database.deckQueries.singleQueries
        }
    }

    override fun delete(id: Long) {
        // Deleting an id that has no row changes nothing, yet listeners are still notified.
        driver.execute(-1288394759, """DELETE FROM DeckDb WHERE id = ?""", 1) {
            bindLong(1, id)
        }
        notifyQueries(-1288394759) {
            database.deckQueries.allQueries + database.deckQueries.singleQueries
        }
    }

    /**
     * Binds a fixed id and registers in singleQueries, so every write makes it re-check.
     */
    inner class ExistsQuery<out T : Any>(
        @JvmField
        val id: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(singleQueries, mapper) {
        override fun execute(): SqlCursor {
            // Runs again each time the query executes, so a re-run after a write reads current
            // data.
            return driver.executeQuery(-1242294614, """SELECT EXISTS (SELECT * FROM DeckDb WHERE id = ?)""", 1) {
                bindLong(1, id)
            }
        }

        override fun toString(): String = "Deck.sq:exists"
    }
}
