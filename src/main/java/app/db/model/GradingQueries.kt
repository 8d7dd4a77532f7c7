/*
 * Gives storage access to grading rules keyed by gradingId. Whole rows go in through insert and
 * come back as Query results, which are read only when executed, and each update call rewrites one
 * column of one row. Transacter lets several of these calls run in one transaction.
 */
package app.db.model

import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface GradingQueries : Transacter {
    public fun delete(gradingId: Long)

    public fun deleteAll()

    public fun insert(grading: Grading)

    public fun selectAll(): Query<Grading>

    /**
     * EXISTS always yields one row, so an unknown gradingId gives false.
     */
    public fun selectExists(gradingId: Long): Query<Boolean>

    public fun updateOnFirstCorrectAnswer(onFirstCorrectAnswer: GradeChangeOnCorrectAnswer,
            gradingId: Long)

    public fun updateOnFirstWrongAnswer(onFirstWrongAnswer: GradeChangeOnWrongAnswer,
            gradingId: Long)

    public fun updateAskAgain(askAgain: Boolean, gradingId: Long)

    public fun updateOnRepeatedCorrectAnswer(onRepeatedCorrectAnswer: GradeChangeOnCorrectAnswer,
            gradingId: Long)

    public fun updateOnRepeatedWrongAnswer(onRepeatedWrongAnswer: GradeChangeOnWrongAnswer,
            gradingId: Long)

    /**
     * The mapper's parameters follow the constructor order of Grading, so ::Grading can be passed,
     * or another function that builds any non-null type from the row.
     */
    public fun <T : Any> executeMapped(mapper: (
        id: Long,
        onFirstCorrectAnswer: GradeChangeOnCorrectAnswer,
        onFirstWrongAnswer: GradeChangeOnWrongAnswer,
        askAgain: Boolean,
        onRepeatedCorrectAnswer: GradeChangeOnCorrectAnswer,
        onRepeatedWrongAnswer: GradeChangeOnWrongAnswer
    ) -> T): Query<T>
}
