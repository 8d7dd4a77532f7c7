/*
 * Runs the SQL statements for the PronunciationDb table through a SqlDriver and exposes reads as
 * live Query objects. Each write binds its arguments, runs one statement, then notifies the select
 * and exists listener lists, so any Query from mapPronunciations or selectPronunciationExists
 * re-runs and sees the change. Locale columns are encoded and decoded as strings by the adapters
 * on database.pronunciationDbAdapter, and booleans are stored as the integers 1 and 0. The lists
 * that get notified are read through database.pronunciationQueries, not through this instance.
 */
package app.card.db

import app.db.model.PronunciationDb
import app.db.model.PronunciationDbQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import java.util.Locale

class PronunciationQueries(
    private val database: FlashcardDatabase,
    private val driver: SqlDriver,
) : TransacterImpl(driver), PronunciationDbQueries {
    /**
     * Listeners of every Query built by mapPronunciations; each write in this class notifies this
     * list together with existsQueries.
     */
    internal val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Filled by ExistsQuery, which hands this list to the Query constructor, so existence checks
     * re-run after any write here.
     */
    internal val existsQueries: MutableList<Query<*>> = copyOnWriteList()

    override fun updateAnswerLanguage(answerLanguage: Locale?, id: Long) {
        driver.execute(
            identifier = 1764959179,
            sql = "UPDATE PronunciationDb SET answerLanguage = ? WHERE id = ?",
            parameters = 2
        ) {
            // A null Locale skips the let and binds SQL NULL; otherwise the column gets the
            // adapter's string encoding, which mapPronunciations decodes with the same adapter.
            bindString(1, answerLanguage?.let { database.pronunciationDbAdapter.answerLanguageAdapter.encode(it) })
            bindLong(2, id)
        }
        // Notification comes after the statement has run, so re-executed listeners read the
        // updated row; the identifier matches the one given to execute.
        notifyQueries(1764959179) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    override fun updateQuestionLanguage(questionLanguage: Locale?, id: Long) {
        driver.execute(
            identifier = 1927816883,
            sql = "UPDATE PronunciationDb SET questionLanguage = ? WHERE id = ?",
            parameters = 2
        ) {
            bindString(1, questionLanguage?.let { database.pronunciationDbAdapter.questionLanguageAdapter.encode(it) })
            bindLong(2, id)
        }
        notifyQueries(1927816883) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    override fun updateQuestionAutoSpeaking(questionAutoSpeaking: Boolean, id: Long) {
        driver.execute(
            identifier = -746766470,
            sql = "UPDATE PronunciationDb SET questionAutoSpeaking = ? WHERE id = ?",
            parameters = 2
        ) {
            // True is stored as 1 and false as 0; mapPronunciations reads any value other than 1
            // back as false.
            bindLong(1, if (questionAutoSpeaking) 1L else 0L)
            bindLong(2, id)
        }
        notifyQueries(-746766470) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    /**
     * Passes the row values straight into PronunciationDb in column order, so every row of SELECT
     * * becomes one PronunciationDb.
     */
    override fun selectPronunciations(): Query<PronunciationDb> = mapPronunciations { id, questionLanguage,
            questionAutoSpeaking, answerLanguage, answerAutoSpeaking, speakTextInBrackets ->
        PronunciationDb(
            id,
            questionLanguage,
            questionAutoSpeaking,
            answerLanguage,
            answerAutoSpeaking,
            speakTextInBrackets
        )
    }

    /**
     * The cursor indexes 0 to 5 rely on SELECT * returning the columns in table order: id,
     * questionLanguage, questionAutoSpeaking, answerLanguage, answerAutoSpeaking,
     * speakTextInBrackets. The !! on id and on the three boolean columns throws a
     * NullPointerException if any of them holds NULL.
     */
    override fun <T : Any> mapPronunciations(mapper: (
        id: Long,
        questionLanguage: Locale?,
        questionAutoSpeaking: Boolean,
        answerLanguage: Locale?,
        answerAutoSpeaking: Boolean,
        speakTextInBrackets: Boolean
    ) -> T): Query<T> = Query(2140433689, selectAllQueries, driver, "Pronunciation.sq", "selectAll",
            "SELECT * FROM PronunciationDb") { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)?.let { database.pronunciationDbAdapter.questionLanguageAdapter.decode(it) },
            cursor.getLong(2)!! == 1L,
            cursor.getString(3)?.let { database.pronunciationDbAdapter.answerLanguageAdapter.decode(it) },
            cursor.getLong(4)!! == 1L,
            cursor.getLong(5)!! == 1L
        )
    }

    override fun deletePronunciation(id: Long) {
        driver.execute(
            identifier = -721597417,
            sql = "DELETE FROM PronunciationDb WHERE id = ?",
            parameters = 1
        ) {
            // An id with no row deletes nothing, but the listeners are still notified below.
            bindLong(1, id)
        }
        notifyQueries(-721597417) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    // Removes pronunciations that no exercise preference refers to.
    override fun deleteAll() {
        // trimMargin strips the leading "|" margins to give a two-line statement. Under SQL NOT IN
        // rules, a NULL pronunciationId in ExercisePreferenceDb makes the condition never true, so
        // no rows are deleted.
        driver.execute(
            identifier = 349475021,
            sql = """
                |DELETE FROM PronunciationDb
                |WHERE id NOT IN (SELECT pronunciationId FROM ExercisePreferenceDb)
                """.trimMargin(),
            parameters = 0
        )
        notifyQueries(349475021) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    /**
     * The parameter has the same name as its type, so inside this body PronunciationDb means the
     * argument and not the class.
     */
    override fun insertPronunciation(PronunciationDb: PronunciationDb) {
        driver.execute(
            identifier = -569931483,
            sql = "INSERT INTO PronunciationDb VALUES (?, ?, ?, ?, ?, ?)",
            parameters = 6
        ) {
            // The six placeholders are filled by position in table column order, matching the
            // indexes that mapPronunciations reads back.
            bindLong(1, PronunciationDb.id)
            bindString(2, PronunciationDb.questionLanguage?.let { database.pronunciationDbAdapter.questionLanguageAdapter.encode(it) })
            bindLong(3, if (PronunciationDb.questionAutoSpeaking) 1L else 0L)
            bindString(4, PronunciationDb.answerLanguage?.let { database.pronunciationDbAdapter.answerLanguageAdapter.encode(it) })
            bindLong(5, if (PronunciationDb.answerAutoSpeaking) 1L else 0L)
            bindLong(6, if (PronunciationDb.speakTextInBrackets) 1L else 0L)
        }
        notifyQueries(-569931483) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    override fun updateSpeakTextInBrackets(speakTextInBrackets: Boolean, id: Long) {
        driver.execute(
            identifier = -1002819302,
            sql = "UPDATE PronunciationDb SET speakTextInBrackets = ? WHERE id = ?",
            parameters = 2
        ) {
            bindLong(1, if (speakTextInBrackets) 1L else 0L)
            bindLong(2, id)
        }
        notifyQueries(-1002819302) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    override fun updateAnswerAutoSpeaking(answerAutoSpeaking: Boolean, id: Long) {
        driver.execute(
            identifier = -2091650926,
            sql = "UPDATE PronunciationDb SET answerAutoSpeaking = ? WHERE id = ?",
            parameters = 2
        ) {
            bindLong(1, if (answerAutoSpeaking) 1L else 0L)
            bindLong(2, id)
        }
        notifyQueries(-2091650926) { database.pronunciationQueries.selectAllQueries + database.pronunciationQueries.existsQueries }
    }

    /**
     * SELECT EXISTS always yields exactly one row holding 1 or 0, so the mapper gives true only
     * for 1.
     */
    override fun selectPronunciationExists(id: Long): Query<Boolean> = ExistsQuery(id) { cursor ->
        cursor.getLong(0)!! == 1L
    }

    /**
     * An inner class, so it can use this instance's driver and existsQueries; pronunciationId is
     * bound again on every execute, so a re-run after a notification checks the same id.
     */
    internal inner class ExistsQuery<out T : Any>(
      @JvmField val pronunciationId: Long,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(existsQueries, mapper) {
        override fun execute(): SqlCursor {
            return driver.executeQuery(
                identifier = -675497272,
                sql = "SELECT EXISTS (SELECT * FROM PronunciationDb WHERE id = ?)",
                parameters = 1,
            ) {
                bindLong(1, pronunciationId)
            }
        }

        /**
         * This label identifies the query in debug output; it plays no part in the SQL.
         */
        override fun toString(): String = "Pronunciation.sq:exists"
    }
}
