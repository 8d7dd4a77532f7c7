/*
 * Holds one row of exercise settings: flags, an answer time, and ids of pronunciation, grading and
 * interval-scheme rows, with the interval-scheme id nullable. Adapter supplies String converters
 * for the two enum-like columns.
 */
package app.db.model

import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import com.squareup.sqldelight.ColumnAdapter

data class ExercisePreference(
    val id: Long,
    val name: String,
    val randomOrder: Boolean,
    val pronunciationId: Long,
    val cardInversion: CardInversion,
    val isQuestionDisplayed: Boolean,
    val testingMethod: TestingMethod,
    val intervalSchemeId: Long?,
    val gradingId: Long,
    val timeForAnswer: Int,
    val pronunciationPlanId: Long
) {
    /**
     * Lists every field on its own line under the label ExercisePreferenceDb, and trimMargin drops
     * each line's indent up to and including the bar.
     */
    public override fun toString(): String = """
  |ExercisePreferenceDb [
  |  id: $id
  |  name: $name
  |  randomOrder: $randomOrder
  |  pronunciationId: $pronunciationId
  |  cardInversion: $cardInversion
  |  isQuestionDisplayed: $isQuestionDisplayed
  |  testingMethod: $testingMethod
  |  intervalSchemeId: $intervalSchemeId
  |  gradingId: $gradingId
  |  timeForAnswer: $timeForAnswer
  |  pronunciationPlanId: $pronunciationPlanId
  |]
  """.trimMargin()

    public class Adapter(
        public val cardInversionAdapter: ColumnAdapter<CardInversion, String>,
        public val testingMethodAdapter: ColumnAdapter<TestingMethod, String>
    )
}
