/*
 * Runs the SQL for the FileFormatDb table of CSV format settings through a SqlDriver: an insert, a
 * full-settings update, single-column updates, a delete, a select of all rows and an id existence
 * check. Each write executes its statement and then calls notifyQueries with the select and change
 * lists read from database.fileFormatQueries, so that listening Query objects re-run. Reads are
 * returned as Query objects that hold their SQL and a cursor mapper and hit the database only when
 * executed. Booleans travel as 1/0 longs and QuoteMode as a string through the database's
 * quoteModeAdapter, so writes and reads must agree on column order and encoding.
 */
package app.card.db

import app.db.FileFormat
import app.db.FileFormatQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import org.apache.commons.csv.QuoteMode

/**
 * Queries of FileFormat.sq on the FileFormatDb table.
 *
 * @property selectQueries queries registered by [selectAll]
 * @property changeQueries queries registered by [existsById]
 *
 * @constructor
 * @param database  database holding the column adapters and the query objects
 * @param driver  driver running the statements
 */
@Suppress("unused")
class FileFormatDbQueries(
    private val database: FlashcardDatabase,
    private val driver: SqlDriver
) : TransacterImpl(driver), FileFormatQueries {

    /**
     * A copy-on-write list lets notifyQueries iterate over a snapshot while queries are added or
     * removed from another thread.
     */
    val selectQueries: MutableList<Query<*>> = copyOnWriteList()
    /**
     * Every ExistsQuery passes this list to the Query superclass, and each write in this class
     * notifies it together with selectQueries.
     */
    val changeQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Rewrites every setting column of the row with the given id but leaves id, name and extension
     * alone; those last two change only through updateName and updateExtension. An id with no
     * matching row updates nothing, yet listeners are still notified.
     */
    override fun update(
        delimiter: kotlin.String,
        trailingDelimiter: kotlin.Boolean,
        quoteCharacter: kotlin.String?,
        quoteMode: QuoteMode?,
        escapeCharacter: kotlin.String?,
        nullString: kotlin.String?,
        ignoreSurroundingSpaces: kotlin.Boolean,
        trim: kotlin.Boolean,
        ignoreEmptyLines: kotlin.Boolean,
        recordSeparator: kotlin.String?,
        commentMarker: kotlin.String?,
        skipHeaderRecord: kotlin.Boolean,
        header: kotlin.String?,
        ignoreHeaderCase: kotlin.Boolean,
        allowDuplicateHeaderNames: kotlin.Boolean,
        allowMissingColumnNames: kotlin.Boolean,
        headerComments: kotlin.String?,
        autoFlush: kotlin.Boolean,
        id: kotlin.Long
    ) {
        // The identifier is a fixed number per statement that the driver can use to cache the
        // prepared statement, and the same number is passed to notifyQueries below. Placeholders
        // are 1-based and follow the order of the SET list, with id last at 19.
        driver.execute(
            identifier = -1640107012,
            sql = """
            |UPDATE FileFormatDb
            |SET delimiter = ?,
            |    trailingDelimiter = ?,
            |    quoteCharacter = ?,
            |    quoteMode = ?,
            |    escapeCharacter = ?,
            |    nullString = ?,
            |    ignoreSurroundingSpaces = ?,
            |    trim = ?,
            |    ignoreEmptyLines = ?,
            |    recordSeparator = ?,
            |    commentMarker = ?,
            |    skipHeaderRecord = ?,
            |    header = ?,
            |    ignoreHeaderCase = ?,
            |    allowDuplicateHeaderNames = ?,
            |    allowMissingColumnNames = ?,
            |    headerComments = ?,
            |    autoFlush = ?
            |WHERE id = ?
            """.trimMargin(),
            parameters = 19
        ) {
            bindString(
                1,
                delimiter
            )
            // Booleans are stored as 1L or 0L; mapAll turns them back by comparing with 1L.
            bindLong(
                2,
                if (trailingDelimiter) 1L else 0L
            )
            bindString(
                3,
                quoteCharacter
            )
            // A null quoteMode is bound as SQL NULL without calling the adapter; otherwise the
            // adapter's encode gives the stored string, which mapAll turns back into a QuoteMode
            // with decode.
            bindString(
                4,
                if (quoteMode == null) null else database.fileFormatDbAdapter.quoteModeAdapter.encode(quoteMode)
            )
            bindString(
                5,
                escapeCharacter
            )
            bindString(
                6,
                nullString
            )
            bindLong(
                7,
                if (ignoreSurroundingSpaces) 1L else 0L
            )
            bindLong(
                8,
                if (trim) 1L else 0L
            )
            bindLong(
                9,
                if (ignoreEmptyLines) 1L else 0L
            )
            bindString(
                10,
                recordSeparator
            )
            bindString(
                11,
                commentMarker
            )
            bindLong(
                12,
                if (skipHeaderRecord) 1L else 0L
            )
            bindString(
                13,
                header
            )
            bindLong(
                14,
                if (ignoreHeaderCase) 1L else 0L
            )
            bindLong(
                15,
                if (allowDuplicateHeaderNames) 1L else 0L
            )
            bindLong(
                16,
                if (allowMissingColumnNames) 1L else 0L
            )
            bindString(
                17,
                headerComments
            )
            bindLong(
                18,
                if (autoFlush) 1L else 0L
            )
            bindLong(
                19,
                id
            )
        }
        // Runs only after the statement has executed, so listeners re-query data that already
        // holds the change; both lists are notified because a write can alter the result of the
        // select and of any existence check.
        notifyQueries(-1640107012) {
            database.fileFormatQueries.selectQueries + database.fileFormatQueries.changeQueries
        }
    }

    /**
     * Uses VALUES with no column list, so the 21 values are bound by position and must follow the
     * table's column order exactly, which is also the order mapAll reads back. The id is taken
     * from the object as given rather than generated here.
     */
    override fun insert(FileFormatDb: FileFormat) {
        driver.execute(
            identifier = -72687471,
            sql = """
            |INSERT INTO FileFormatDb VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
            parameters = 21
        ) {
            bindLong(
                1,
                FileFormatDb.id
            )
            bindString(
                2,
                FileFormatDb.name
            )
            bindString(
                3,
                FileFormatDb.extension
            )
            bindString(
                4,
                FileFormatDb.delimiter
            )
            bindLong(
                5,
                if (FileFormatDb.trailingDelimiter) 1L else 0L
            )
            bindString(
                6,
                FileFormatDb.quoteCharacter
            )
            // Same null handling as in update: the adapter runs only when quoteMode is set,
            // otherwise NULL is stored.
            bindString(
                7,
                FileFormatDb.quoteMode?.let { database.fileFormatDbAdapter.quoteModeAdapter.encode(it) }
            )
            bindString(
                8,
                FileFormatDb.escapeCharacter
            )
            bindString(
                9,
                FileFormatDb.nullString
            )
            bindLong(
                10,
                if (FileFormatDb.ignoreSurroundingSpaces) 1L else 0L
            )
            bindLong(
                11,
                if (FileFormatDb.trim) 1L else 0L
            )
            bindLong(
                12,
                if (FileFormatDb.ignoreEmptyLines) 1L else 0L
            )
            bindString(
                13,
                FileFormatDb.recordSeparator
            )
            bindString(
                14,
                FileFormatDb.commentMarker
            )
            bindLong(
                15,
                if (FileFormatDb.skipHeaderRecord) 1L else 0L
            )
            bindString(
                16,
                FileFormatDb.header
            )
            bindLong(
                17,
                if (FileFormatDb.ignoreHeaderCase) 1L else 0L
            )
            bindLong(
                18,
                if (FileFormatDb.allowDuplicateHeaderNames) 1L else 0L
            )
            bindLong(
                19,
                if (FileFormatDb.allowMissingColumnNames) 1L else 0L
            )
            bindString(
                20,
                FileFormatDb.headerComments
            )
            bindLong(
                21,
                if (FileFormatDb.autoFlush) 1L else 0L
            )
        }
        notifyQueries(-72687471) {
            database.fileFormatQueries.selectQueries + database.fileFormatQueries.changeQueries
        }
    }

    /**
     * Passes the FileFormat constructor as the mapper, so each row becomes a FileFormat built from
     * the 21 columns in table order.
     */
    override fun selectAll(): Query<FileFormat> = mapAll(::FileFormat)

    /**
     * The mapper reads cursor columns 0 to 20 in table order. Columns read with !! are non-null in
     * the mapper's type, so a NULL stored there throws a NullPointerException while mapping.
     * Booleans are true only for exactly 1: a stored 1 gives true, while 0, or any other value
     * such as 2, gives false. quoteMode is decoded only when the column is non-null. The query is
     * registered with selectQueries, which every write here notifies.
     */
    override fun <T : Any> mapAll(
        mapper: (
                id: kotlin.Long,
                name: kotlin.String,
                extension: kotlin.String,
                delimiter: kotlin.String,
                trailingDelimiter: kotlin.Boolean,
                quoteCharacter: kotlin.String?,
                quoteMode: QuoteMode?,
                escapeCharacter: kotlin.String?,
                nullString: kotlin.String?,
                ignoreSurroundingSpaces: kotlin.Boolean,
                trim: kotlin.Boolean,
                ignoreEmptyLines: kotlin.Boolean,
                recordSeparator: kotlin.String?,
                commentMarker: kotlin.String?,
                skipHeaderRecord: kotlin.Boolean,
                header: kotlin.String?,
                ignoreHeaderCase: kotlin.Boolean,
                allowDuplicateHeaderNames: kotlin.Boolean,
                allowMissingColumnNames: kotlin.Boolean,
                headerComments: kotlin.String?,
                autoFlush: kotlin.Boolean
        ) -> T
    ): Query<T> =
        Query(
            identifier = -2100376019,
            queries = selectQueries,
            driver = driver,
            fileName = "FileFormat.sq",
            label = "selectAll",
            query = """
            SELECT * FROM FileFormatDb
        """.trimIndent(),
            mapper = { cursor ->
                mapper(
                    cursor.getLong(0)!!,
                    cursor.getString(1)!!,
                    cursor.getString(2)!!,
                    cursor.getString(3)!!,
                    cursor.getLong(4)!! == 1L,
                    cursor.getString(5),
                    cursor.getString(6)?.let { database.fileFormatDbAdapter.quoteModeAdapter.decode(it) },
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getLong(9)!! == 1L,
                    cursor.getLong(10)!! == 1L,
                    cursor.getLong(11)!! == 1L,
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getLong(14)!! == 1L,
                    cursor.getString(15),
                    cursor.getLong(16)!! == 1L,
                    cursor.getLong(17)!! == 1L,
                    cursor.getLong(18)!! == 1L,
                    cursor.getString(19),
                    cursor.getLong(20)!! == 1L
                )
            }
        )

    /**
     * Removes the row whose id equals formatId; an unknown id deletes nothing, but listeners are
     * notified all the same.
     */
    override fun delete(formatId: kotlin.Long) {
        driver.execute(
            identifier = -224353405,
            sql = """DELETE FROM FileFormatDb WHERE id = ?""",
            parameters = 1
        ) {
            bindLong(
                1,
                formatId
            )
        }
        notifyQueries(-224353405) {
            database.fileFormatQueries.selectQueries + database.fileFormatQueries.changeQueries
        }
    }

    /**
     * SELECT EXISTS yields 1 when a row matches and 0 otherwise, so an existing id 7 gives 1 and
     * maps to true, while a missing one gives 0 and maps to false. Each call builds a new
     * ExistsQuery bound to its own id.
     */
    override fun existsById(id: kotlin.Long): Query<kotlin.Boolean> =
        ExistsQuery(id) { cursor -> cursor.getLong(0)!! == 1L }

    /**
     * Changes only the name column of the matching row, then notifies both query lists like the
     * other writes.
     */
    override fun updateName(name: String, id: Long) {
        driver.execute(
            identifier = 673254604,
            sql = """UPDATE FileFormatDb SET name = ? WHERE id = ?""",
            parameters = 2
        ) {
            bindString(
                1,
                name
            )
            bindLong(
                2,
                id
            )
        }
        notifyQueries(673254604) {
            database.fileFormatQueries.selectQueries + database.fileFormatQueries.changeQueries
        }
    }

    /**
     * Changes only the extension column of the matching row and notifies both query lists
     * afterwards.
     */
    override fun updateExtension(extension: String, id: Long) {
        driver.execute(
            identifier = 841337502,
            sql = """UPDATE FileFormatDb SET extension = ? WHERE id = ?""",
            parameters = 2
        ) {
            bindString(
                1,
                extension
            )
            bindLong(
                2,
                id
            )
        }
        notifyQueries(841337502) {
            database.fileFormatQueries.selectQueries + database.fileFormatQueries.changeQueries
        }
    }

    /**
     * Query checking whether a row with the given [id] exists; registered in [changeQueries].
     */
    inner class ExistsQuery<out T : Any>(
        @JvmField
        val id: kotlin.Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(changeQueries, mapper) {

        /**
         * Binds the id held by this query on every run, so a re-run after a notification checks
         * the same id against the current table.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -178253260,
            sql = """SELECT EXISTS (SELECT * FROM FileFormatDb WHERE id = ?)""",
            parameters = 1
        ) {
            bindLong(
                1,
                id
            )
        }

        /**
         * Gives a fixed label made of the .sq file name and the query name, which is what appears
         * when the query is printed or logged.
         */
        override fun toString(): String = "FileFormat.sq:exists"
    }
}
