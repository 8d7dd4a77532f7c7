/*
 * Reads and writes rows of the DeckReviewPreferenceDb table through a SqlDriver. Each update runs
 * a parameterized UPDATE and then calls notifyQueries on the list reached through
 * database.deckReviewPreferenceQueries, so live queries held there re-read their data. Reads go
 * through mapById, which wraps a SelectByIdQuery whose mapper decodes cursor columns by position,
 * with the database's adapters for the two sorting enums. select plugs RowFactory into mapById to
 * build DeckReviewPreference objects.
 */
package app.card.data.db

import app.db.DeckReviewPreference
import app.card.db.FlashcardDatabase
import app.db.DeckReviewPreferenceQueries
import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import kotlin.jvm.JvmField

class DeckReviewPreferenceQueriesImpl(
    private val database: FlashcardDatabase,
    private val driver: SqlDriver,
) : TransacterImpl(driver),
    DeckReviewPreferenceQueries {
    /**
     * SelectByIdQuery hands this list to Query, and notifyQueries looks queries up in it; being
     * copy-on-write, it can be iterated while entries are added or removed.
     */
    val queries: MutableList<Query<*>> = copyOnWriteList()

    override fun select(id: Long): Query<DeckReviewPreference> = mapById(id, RowFactory.FACTORY)

    override fun updateDeckListId(
        deckListId: Long?,
        id: Long,
    ) {
        // The identifier is the statement's cache key and is reused as the notifyQueries key
        // below, so the two numbers must stay equal.
        driver.execute(
            identifier = -1214061780,
            sql = """UPDATE DeckReviewPreferenceDb SET deckListId = ? WHERE id = ?""",
            parameters = 2,
        ) {
            // Bind indexes are 1-based and follow the order of the ? placeholders; deckListId may
            // be null.
            bindLong(1, deckListId)
            bindLong(2, id)
        }
        // Refreshes the queries registered with this object, so their observers re-read after
        // the update.
        notifyQueries(-1214061780) { database.deckReviewPreferenceQueries.queries }
    }

    override fun updateSorting(
        deckSortingCriterion: DeckSorting.Criterion,
        deckSortingDirection: DeckSorting.Direction,
        newDecksFirst: Boolean,
        id: Long,
    ) {
        driver.execute(
            identifier = -1187735791,
            sql =
                """
                |UPDATE DeckReviewPreferenceDb
                |SET deckSortingCriterion = ?,
                |    deckSortingDirection = ?,
                |    newDecksFirst = ?
                |WHERE id = ?
                """.trimMargin(),
            parameters = 4,
        ) {
            // The enums are stored as strings produced by the adapters, so mapById must decode
            // them with the same adapters.
            bindString(1, database.deckReviewPreferenceDbAdapter.deckSortingCriterionAdapter.encode(deckSortingCriterion))
            bindString(2, database.deckReviewPreferenceDbAdapter.deckSortingDirectionAdapter.encode(deckSortingDirection))
            // Booleans are written as 1 or 0; true becomes 1L, which mapById reads back as true.
            bindLong(3, if (newDecksFirst) 1L else 0L)
            bindLong(4, id)
        }
        notifyQueries(-1187735791) { database.deckReviewPreferenceQueries.queries }
    }

    /**
     * Writes only the displayOnlyDecksAvailableForExercise column; newDecksFirst is written by
     * updateSorting.
     */
    override fun updateNewDecksFirst(
        displayOnlyDecksAvailableForExercise: Boolean,
        id: Long,
    ) {
        driver.execute(
            identifier = -650121826,
            sql = """UPDATE DeckReviewPreferenceDb SET displayOnlyDecksAvailableForExercise = ? WHERE id = ?""",
            parameters = 2,
        ) {
            bindLong(1, if (displayOnlyDecksAvailableForExercise) 1L else 0L)
            bindLong(2, id)
        }
        notifyQueries(-650121826) { database.deckReviewPreferenceQueries.queries }
    }

    /**
     * Column positions 0 to 5 follow the table's column order as returned by SELECT *. The `!!`
     * throws if a non-null column comes back null. Any stored value other than 1, such as 2, reads
     * as false.
     */
    override fun <T : Any> mapById(
        id: Long,
        mapper: (
            id: Long,
            deckListId: Long?,
            deckSortingCriterion: DeckSorting.Criterion,
            deckSortingDirection: DeckSorting.Direction,
            newDecksFirst: Boolean,
            displayOnlyDecksAvailableForExercise: Boolean,
        ) -> T,
    ): Query<T> =
        SelectByIdQuery(id) { cursor ->
            // Booleans are stored as 0/1 integers
            mapper(
                cursor.getLong(0)!!,
                cursor.getLong(1),
                database.deckReviewPreferenceDbAdapter.deckSortingCriterionAdapter.decode(cursor.getString(2)!!),
                database.deckReviewPreferenceDbAdapter.deckSortingDirectionAdapter.decode(cursor.getString(3)!!),
                cursor.getLong(4)!! == 1L,
                cursor.getLong(5)!! == 1L,
            )
        }

    /**
     * The query keeps its id, so each re-execution after a notification reads the same row again.
     */
    inner class SelectByIdQuery<out T : Any>(
        @JvmField val id: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(queries, mapper) {
        override fun execute(): SqlCursor =
            driver.executeQuery(
                identifier = 134045533,
                sql = """SELECT * FROM DeckReviewPreferenceDb WHERE id = ?""",
                parameters = 1,
            ) {
                bindLong(1, id)
            }

        /**
         * Used as a readable label when the query is printed or logged.
         */
        override fun toString(): String = "DeckReviewPreference.sq:select"
    }

    /**
     * Passes the six decoded columns to the DeckReviewPreference constructor in the same order as
     * the mapper parameters.
     */
    private class RowFactory :
        (
        Long,
        Long?,
        DeckSorting.Criterion,
        DeckSorting.Direction,
        Boolean,
        Boolean,
        ) -> DeckReviewPreference {
        override fun invoke(
            p1: Long,
            p2: Long?,
            p3: DeckSorting.Criterion,
            p4: DeckSorting.Direction,
            p5: Boolean,
            p6: Boolean,
        ): DeckReviewPreference = DeckReviewPreference(p1, p2, p3, p4, p5, p6)

        companion object {
            // Holds no state, so a single instance serves every select call.
            val FACTORY = RowFactory()
        }
    }
}
