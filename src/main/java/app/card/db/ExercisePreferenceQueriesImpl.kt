package app.card.db

import app.db.model.ExercisePreference
import app.db.model.ExercisePreferenceQueries
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import c.g.a.i
import c.g.a.d_2
import c.g.a.e_2
import c.g.a.p.b_2
import c.g.a.q.c_2

class ExercisePreferenceQueriesImpl(
  private val database: FlashcardDatabase,
  private val driver: c.g.a.p.c_2,
) : i(driver), ExercisePreferenceQueries  {
    /**
     * Every write in this class hands this list and existsQueries to O0, because any insert,
     * update or delete can change what selectAll and exists return.
     */
    val selectAllQueries: MutableList<d_2<*>> = c_2.a()

    val existsQueries: MutableList<d_2<*>> = c_2.a()

    /**
     * SELECT * returns columns in table order, so indexes 0 to 10 must follow the table's declared
     * columns. Adding or reordering a column shifts every index here and every position in insert.
     * Booleans are stored as integers, and only 1 reads as true. intervalSchemeId is the one
     * column read without !!, so it alone may be NULL; NULL in any other column throws
     * NullPointerException. timeForAnswer is narrowed with toInt(), so a stored value above
     * Int.MAX_VALUE wraps.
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
    ): d_2<T> = e_2.a(1_211_123_277, selectAllQueries, driver, "ExercisePreference.sq", "selectAll", "SELECT * FROM ExercisePreferenceDb") { cursor ->
      mapper(
        cursor.d0(0)!!,
        cursor.c0(1)!!,
        cursor.d0(2)!! == 1L,
        cursor.d0(3)!!,
        database.exercisePreferenceDbAdapter.cardInversionAdapter.b(cursor.c0(4)!!),
        cursor.d0(5)!! == 1L,
        database.exercisePreferenceDbAdapter.testingMethodAdapter.b(cursor.c0(6)!!),
        cursor.d0(7),
        cursor.d0(8)!!,
        cursor.d0(9)!!.toInt(),
        cursor.d0(10)!!
      )
    }

    public override fun selectAll(): d_2<ExercisePreference> = executeMapped { exerciseId, name, randomOrder, pronunciationId, cardInversion, isQuestionDisplayed, testingMethod, intervalSchemeId, gradingId, timeForAnswer, pronunciationPlanId ->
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
     * The EXISTS subquery yields 1 when a row with this id is present and 0 otherwise, read from
     * column 0.
     */
    public override fun selectRandomOrder(id: Long): d_2<Boolean> = ExercisePreference_ExistsQuery(id) { cursor ->
      cursor.d0(0)!! == 1L
    }

    // Removes the preferences that no deck and no shared preference refers to.
    public override fun deleteAll(): Unit = driver.P(622_181_145,
        """
        |DELETE FROM ExercisePreferenceDb
        |WHERE id NOT IN (SELECT exercisePreferenceId FROM SharedExercisePreferenceDb)
        |  AND id NOT IN (SELECT exercisePreferenceId FROM DeckDb)
        """.trimMargin(), 0).also {
        // Under SQL's NOT IN rule, if either subquery returns a NULL exercisePreferenceId, the
        // condition is never true and no row is deleted.
        O0(622_181_145) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateName(name: String, id: Long): Unit = driver.P(250_517_676, """UPDATE ExercisePreferenceDb SET name = ? WHERE id = ?""", 2)  {
      c(1, name)
      e(2, id)
    }.also {
        O0(250_517_676) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * A null intervalSchemeId is bound as NULL and clears the column.
     */
    public override fun updateIntervalSchemeId(intervalSchemeId: Long?, id: Long): Unit = driver.P(-2_136_206_810, """UPDATE ExercisePreferenceDb SET intervalSchemeId = ? WHERE id = ?""", 2)  {
      e(1, intervalSchemeId)
      e(2, id)
    }.also {
        O0(-2_136_206_810) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updatePronunciationPlanId(pronunciationPlanId: Long, id: Long): Unit = driver.P(-1_663_492_712, """UPDATE ExercisePreferenceDb SET pronunciationPlanId = ? WHERE id = ?""", 2)  {
      e(1, pronunciationPlanId)
      e(2, id)
    }.also {
        O0(-1_663_492_712) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * The value is widened to Long for binding, and executeMapped narrows it back with toInt().
     */
    public override fun updateTimeForAnswer(timeForAnswer: Int, id: Long): Unit = driver.P(117_577_881, """UPDATE ExercisePreferenceDb SET timeForAnswer = ? WHERE id = ?""", 2)  {
      e(1, timeForAnswer.toLong())
      e(2, id)
    }.also {
        O0(117_577_881) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updatePronunciationId(pronunciationId: Long, id: Long): Unit = driver.P(950_310_543, """UPDATE ExercisePreferenceDb SET pronunciationId = ? WHERE id = ?""", 2)  {
      e(1, pronunciationId)
      e(2, id)
    }.also {
        O0(950_310_543) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * Stored as 1 or 0 to match the == 1L check used when reading.
     */
    public override fun updateRandomOrder(randomOrder: Boolean, id: Long): Unit = driver.P(-1_785_127_158, """UPDATE ExercisePreferenceDb SET randomOrder = ? WHERE id = ?""", 2)  {
      e(1, if (randomOrder) 1L else 0L)
      e(2, id)
    }.also {
        O0(-1_785_127_158) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateQuestionDisplayed(isQuestionDisplayed: Boolean, id: Long): Unit = driver.P(-404_649_136, """UPDATE ExercisePreferenceDb SET isQuestionDisplayed = ? WHERE id = ?""", 2)  {
      e(1, if (isQuestionDisplayed) 1L else 0L)
      e(2, id)
    }.also {
        O0(-404_649_136) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateTestingMethod(testingMethod: TestingMethod, id: Long): Unit = driver.P(1_635_146_256, """UPDATE ExercisePreferenceDb SET testingMethod = ? WHERE id = ?""", 2)  {
      c(1, database.exercisePreferenceDbAdapter.testingMethodAdapter.a(testingMethod))
      e(2, id)
    }.also {
        O0(1_635_146_256) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateCardInversion(cardInversion: CardInversion, id: Long): Unit = driver.P(1_293_629_922, """UPDATE ExercisePreferenceDb SET cardInversion = ? WHERE id = ?""", 2)  {
      c(1, database.exercisePreferenceDbAdapter.cardInversionAdapter.a(cardInversion))
      e(2, id)
    }.also {
        O0(1_293_629_922) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    public override fun updateGradingId(gradingId: Long, id: Long): Unit = driver.P(-41_781_874, """UPDATE ExercisePreferenceDb SET gradingId = ? WHERE id = ?""", 2)  {
      e(1, gradingId)
      e(2, id)
    }.also {
        O0(-41_781_874) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * The INSERT has no column list, so the 11 values bind by position and must follow the table's
     * declared order, matching the read indexes in executeMapped. Bind positions start at 1 while
     * cursor reads start at 0; for example, name is bound at 2 and read at 1.
     */
    public override fun insert(ExercisePreferenceDb: ExercisePreference): Unit = driver.P(-673_620_879, """INSERT INTO ExercisePreferenceDb VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 11)  {
      e(1, ExercisePreferenceDb.exerciseId)
      c(2, ExercisePreferenceDb.name)
      e(3, if (ExercisePreferenceDb.randomOrder) 1L else 0L)
      e(4, ExercisePreferenceDb.pronunciationId)
      c(5, database.exercisePreferenceDbAdapter.cardInversionAdapter.a(ExercisePreferenceDb.cardInversion))
      e(6, if (ExercisePreferenceDb.isQuestionDisplayed) 1L else 0L)
      c(7, database.exercisePreferenceDbAdapter.testingMethodAdapter.a(ExercisePreferenceDb.testingMethod))
      e(8, ExercisePreferenceDb.intervalSchemeId)
      e(9, ExercisePreferenceDb.gradingId)
      e(10, ExercisePreferenceDb.timeForAnswer.toLong())
      e(11, ExercisePreferenceDb.pronunciationPlanId)
    }.also {
        O0(-673_620_879) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * This removes the row even if DeckDb or SharedExercisePreferenceDb still refers to it, unlike
     * deleteAll.
     */
    public override fun delete(id: Long): Unit = driver.P(-825_286_813, """DELETE FROM ExercisePreferenceDb WHERE id = ?""", 1)  {
      e(1, id)
    }.also {
        O0(-825_286_813) {
            database.exercisePreferenceQueries.selectAllQueries + database.exercisePreferenceQueries.existsQueries
        }
    }

    /**
     * This query is built with existsQueries, so the O0 call after each write in this class
     * receives it.
     */
    inner class ExercisePreference_ExistsQuery<out T : Any>(
      @JvmField
      public val exercisePreferenceId: Long,
      mapper: (b_2) -> T,
    ) : d_2<T>(existsQueries, mapper) {
        public override fun b(): b_2 = driver.z(-779_186_668, """SELECT EXISTS (SELECT * FROM ExercisePreferenceDb WHERE id = ?)""", 1)  {
          e(1, exercisePreferenceId)
        }

        public override fun toString(): String = "ExercisePreference.sq:exists"
    }
}
