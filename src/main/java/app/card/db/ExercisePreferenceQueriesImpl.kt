/*
 * Reads and writes rows of the ExercisePreferenceDb table through a SqlDriver and maps each row to
 * an ExercisePreference. Reads return SQLDelight Query objects that run their SQL only when
 * executed. Each write runs its statement at once and then calls notifyQueries with the selectAll
 * and exists query lists, so listeners re-run. Enum columns are stored as strings through the
 * adapters on database.exercisePreferenceDbAdapter, and booleans are stored as 0 or 1. Both
 * selectAll and insert depend on the table's column order by position.
 */
package app.card.db

import app.db.model.ExercisePreference
import app.db.model.ExercisePreferenceQueries
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Inherits transaction support from TransacterImpl on the same driver. The database object
 * supplies the column adapters and the query lists that each write notifies.
 */
class ExercisePreferenceQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), ExercisePreferenceQueries  {
    /**
     * Every write in this class hands this list and existsQueries to notifyQueries, because any insert,
     * update or delete can change what selectAll and exists return.
     */
    val selectAllQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Receives the ExercisePreference_ExistsQuery instances built by selectExists. Like
     * selectAllQueries, it is a copy-on-write list, so notification can walk it while queries are
     * added or removed.
     */
    val existsQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Reads columns by index from SELECT *, so indexes 0 to 10 must match the table's column
     * order. A boolean is true only for a stored 1, so a stored 2 reads as false. Every column
     * except index 7 is forced with !!, so a NULL in any of them throws while mapping, while
     * intervalSchemeId may be null. timeForAnswer is narrowed with toInt, which keeps the low 32
     * bits, so 4_294_967_297 becomes 1.
     */
    public override fun <T : Any> executeMapped(mapper: (
        exerciseId: Long,
        name: String,
        randomOrder: Boolean,
        pronunciationId: Long,
        cardInversion: CardInversion,
        isQuestionDisplayed: Boolean,
        testingMethod: TestingMethod,
        intervalSchemeId: Long?,
        gradingId: Long,
        timeForAnswer: Int,
        pronunciationPlanId: Long,
    ) -> T
    ): Query<T> = Query(1_211_123_277, selectAllQueries, driver, "ExercisePreference.sq", "selectAll", "SELECT * FROM ExercisePreferenceDb") { cursor ->
      mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getLong(2)!! == 1L,
        cursor.getLong(3)!!,
        database.exercisePreferenceDbAdapter.cardInversionAdapter.decode(cursor.getString(4)!!),
        cursor.getLong(5)!! == 1L,
        database.exercisePreferenceDbAdapter.testingMethodAdapter.decode(cursor.getString(6)!!),
        cursor.getLong(7),
        cursor.getLong(8)!!,
        cursor.getLong(9)!!.toInt(),
        cursor.getLong(10)!!
      )
    }

    /**
     * Passes the eleven mapped values straight into the ExercisePreference constructor in column
     * order. A caller who needs another result type can call executeMapped with its own mapper.
     */
    public override fun selectAll(): Query<ExercisePreference> = executeMapped { exerciseId, name, randomOrder, pronunciationId, cardInversion, isQuestionDisplayed, testingMethod, intervalSchemeId, gradingId, timeForAnswer, pronunciationPlanId ->
      ExercisePreference(
        exerciseId,
        name,
        randomOrder,
        pronunciationId,
        cardInversion,
        isQuestionDisplayed,
        testingMethod,
        intervalSchemeId,
        gradingId,
        timeForAnswer,
        pronunciationPlanId
      )
    }

    /**
     * SELECT EXISTS yields exactly one row holding 1 or 0, even for an absent id. The mapper turns
     * 1 into true and anything else into false.
     */
    public override fun selectExists(id: Long): Query<Boolean> = ExercisePreference_ExistsQuery(id) { cursor ->
      cursor.getLong(0)!! == 1L
    }

    // Removes the preferences that no deck and no shared preference refers to.
    public override fun deleteAll(): Unit = driver.execute(622_181_145,
        """
        |DELETE FROM ExercisePreferenceDb
        |WHERE id NOT IN (SELECT exercisePreferenceId FROM SharedExercisePreferenceDb)
        |  AND id NOT IN (SELECT exercisePreferenceId FROM DeckDb)
        """.trimMargin(), 0).also {
        // Runs once the DELETE returns without throwing. Both lists are notified whether the
        // statement removed many rows or none.
        notifyQueries(622_181_145) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * Binding indexes start at 1 and follow the order of the ? marks, with the new value first and
     * the row id second. An id that matches no row changes nothing but still notifies listeners.
     */
    public override fun updateName(name: String, id: Long): Unit = driver.execute(250_517_676, """UPDATE ExercisePreferenceDb SET name = ? WHERE id = ?""", 2)  {
      bindString(1, name)
      bindLong(2, id)
    }.also {
        notifyQueries(250_517_676) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * A null intervalSchemeId binds SQL NULL, which matches the nullable read at index 7 in
     * executeMapped.
     */
    public override fun updateIntervalSchemeId(intervalSchemeId: Long?, id: Long): Unit = driver.execute(-2_136_206_810, """UPDATE ExercisePreferenceDb SET intervalSchemeId = ? WHERE id = ?""", 2)  {
      bindLong(1, intervalSchemeId)
      bindLong(2, id)
    }.also {
        notifyQueries(-2_136_206_810) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updatePronunciationPlanId(pronunciationPlanId: Long, id: Long): Unit = driver.execute(-1_663_492_712, """UPDATE ExercisePreferenceDb SET pronunciationPlanId = ? WHERE id = ?""", 2)  {
      bindLong(1, pronunciationPlanId)
      bindLong(2, id)
    }.also {
        notifyQueries(-1_663_492_712) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * Widened to Long for binding. executeMapped narrows it back with toInt, so any Int written
     * here reads back unchanged.
     */
    public override fun updateTimeForAnswer(timeForAnswer: Int, id: Long): Unit = driver.execute(117_577_881, """UPDATE ExercisePreferenceDb SET timeForAnswer = ? WHERE id = ?""", 2)  {
      bindLong(1, timeForAnswer.toLong())
      bindLong(2, id)
    }.also {
        notifyQueries(117_577_881) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updatePronunciationId(pronunciationId: Long, id: Long): Unit = driver.execute(950_310_543, """UPDATE ExercisePreferenceDb SET pronunciationId = ? WHERE id = ?""", 2)  {
      bindLong(1, pronunciationId)
      bindLong(2, id)
    }.also {
        notifyQueries(950_310_543) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * Stored as 1 or 0, so the == 1L check in executeMapped reads back the same Boolean.
     */
    public override fun updateRandomOrder(randomOrder: Boolean, id: Long): Unit = driver.execute(-1_785_127_158, """UPDATE ExercisePreferenceDb SET randomOrder = ? WHERE id = ?""", 2)  {
      bindLong(1, if (randomOrder) 1L else 0L)
      bindLong(2, id)
    }.also {
        notifyQueries(-1_785_127_158) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateQuestionDisplayed(isQuestionDisplayed: Boolean, id: Long): Unit = driver.execute(-404_649_136, """UPDATE ExercisePreferenceDb SET isQuestionDisplayed = ? WHERE id = ?""", 2)  {
      bindLong(1, if (isQuestionDisplayed) 1L else 0L)
      bindLong(2, id)
    }.also {
        notifyQueries(-404_649_136) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * The string from encode is what gets stored. executeMapped decodes this column with the same
     * adapter, so encode and decode must stay inverse for values to survive a round trip.
     */
    public override fun updateTestingMethod(testingMethod: TestingMethod, id: Long): Unit = driver.execute(1_635_146_256, """UPDATE ExercisePreferenceDb SET testingMethod = ? WHERE id = ?""", 2)  {
      bindString(1, database.exercisePreferenceDbAdapter.testingMethodAdapter.encode(testingMethod))
      bindLong(2, id)
    }.also {
        notifyQueries(1_635_146_256) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateCardInversion(cardInversion: CardInversion, id: Long): Unit = driver.execute(1_293_629_922, """UPDATE ExercisePreferenceDb SET cardInversion = ? WHERE id = ?""", 2)  {
      bindString(1, database.exercisePreferenceDbAdapter.cardInversionAdapter.encode(cardInversion))
      bindLong(2, id)
    }.also {
        notifyQueries(1_293_629_922) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateGradingId(gradingId: Long, id: Long): Unit = driver.execute(-41_781_874, """UPDATE ExercisePreferenceDb SET gradingId = ? WHERE id = ?""", 2)  {
      bindLong(1, gradingId)
      bindLong(2, id)
    }.also {
        notifyQueries(-41_781_874) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * VALUES has no column list, so the eleven bindings must follow the table's column order
     * exactly, the same order executeMapped reads. If the statement fails, driver.execute throws
     * and the also block with notifyQueries never runs.
     */
    public override fun insert(ExercisePreferenceDb: ExercisePreference): Unit = driver.execute(-673_620_879, """INSERT INTO ExercisePreferenceDb VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 11)  {
      bindLong(1, ExercisePreferenceDb.id)
      bindString(2, ExercisePreferenceDb.name)
      bindLong(3, if (ExercisePreferenceDb.randomOrder) 1L else 0L)
      bindLong(4, ExercisePreferenceDb.pronunciationId)
      bindString(5, database.exercisePreferenceDbAdapter.cardInversionAdapter.encode(ExercisePreferenceDb.cardInversion))
      bindLong(6, if (ExercisePreferenceDb.isQuestionDisplayed) 1L else 0L)
      bindString(7, database.exercisePreferenceDbAdapter.testingMethodAdapter.encode(ExercisePreferenceDb.testingMethod))
      bindLong(8, ExercisePreferenceDb.intervalSchemeId)
      bindLong(9, ExercisePreferenceDb.gradingId)
      bindLong(10, ExercisePreferenceDb.timeForAnswer.toLong())
      bindLong(11, ExercisePreferenceDb.pronunciationPlanId)
    }.also {
        notifyQueries(-673_620_879) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * Deletes by id alone, without the reference checks that deleteAll applies.
     */
    public override fun delete(id: Long): Unit = driver.execute(-825_286_813, """DELETE FROM ExercisePreferenceDb WHERE id = ?""", 1)  {
      bindLong(1, id)
    }.also {
        notifyQueries(-825_286_813) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * This query is built with existsQueries, so the notifyQueries call after each write in this class
     * receives it.
     */
    inner class ExercisePreference_ExistsQuery<out T : Any>(
      @JvmField
      public val exercisePreferenceId: Long,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(existsQueries, mapper) {
        /**
         * Runs each time the query is executed or re-run after a notification. It binds the stored
         * exercisePreferenceId, so every run checks the same row.
         */
        public override fun execute(): SqlCursor = driver.executeQuery(-779_186_668, """SELECT EXISTS (SELECT * FROM ExercisePreferenceDb WHERE id = ?)""", 1)  {
          bindLong(1, exercisePreferenceId)
        }

        public override fun toString(): String = "ExercisePreference.sq:exists"
    }
}
