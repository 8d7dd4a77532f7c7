/*
 * Declares reads and writes on exercise preference rows keyed by exerciseId. Insert takes a whole
 * row, while each update sets one column, with the new value first and the id second. Because this
 * is a Transacter, several updates can run in one transaction.
 */
package app.db.model

import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ExercisePreferenceQueries : Transacter {
    public fun delete(exerciseId: Long)

    public fun deleteAll()

    public fun insert(exercisePreference: ExercisePreference)

    public fun selectAll(): Query<ExercisePreference>

    /**
     * The query runs only when it is executed. An unknown exerciseId gives false.
     */
    public fun selectExists(exerciseId: Long): Query<Boolean>

    public fun updateRandomOrder(randomOrder: Boolean, exerciseId: Long)

    public fun updateName(name: String, exerciseId: Long)

    public fun updatePronunciationId(pronunciationId: Long, exerciseId: Long)

    public fun updateCardInversion(cardInversion: CardInversion, exerciseId: Long)

    public fun updateQuestionDisplayed(isQuestionDisplayed: Boolean, exerciseId: Long)

    public fun updateTestingMethod(testingMethod: TestingMethod, exerciseId: Long)

    /**
     * Takes null, like the nullable intervalSchemeId field, to clear the link to an interval
     * scheme.
     */
    public fun updateIntervalSchemeId(intervalSchemeId: Long?, exerciseId: Long)

    public fun updateGradingId(gradingId: Long, exerciseId: Long)

    public fun updateTimeForAnswer(timeForAnswer: Int, exerciseId: Long)

    public fun updatePronunciationPlanId(pronunciationPlanId: Long, exerciseId: Long)

    /**
     * The mapper's parameters follow the constructor order of ExercisePreference, so
     * ::ExercisePreference fits, and any other mapper can build a different non-null type per row.
     */
    public fun <T : Any> executeMapped(mapper: (
        id: Long,
        name: String,
        randomOrder: Boolean,
        pronunciationId: Long,
        cardInversion: CardInversion,
        isQuestionDisplayed: Boolean,
        testingMethod: TestingMethod,
        intervalSchemeId: Long?,
        gradingId: Long,
        timeForAnswer: Int,
        pronunciationPlanId: Long
    ) -> T): Query<T>
}
