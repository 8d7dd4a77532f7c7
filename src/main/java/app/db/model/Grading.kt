/*
 * Holds one grading rule: how a grade changes on a first correct or wrong answer, whether to ask
 * again, and how it changes on repeated answers. Adapter holds one String converter per
 * grade-change column, four in all, though only two domain types are involved.
 */
package app.db.model

import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer
import com.squareup.sqldelight.ColumnAdapter

data class Grading(
    val id: Long,
    val onFirstCorrectAnswer: GradeChangeOnCorrectAnswer,
    val onFirstWrongAnswer: GradeChangeOnWrongAnswer,
    val askAgain: Boolean,
    val onRepeatedCorrectAnswer: GradeChangeOnCorrectAnswer,
    val onRepeatedWrongAnswer: GradeChangeOnWrongAnswer
) {
    /**
     * Prints the fields one per line under the label GradingDb, with the margin bars stripped.
     */
    public override fun toString(): String = """
  |GradingDb [
  |  id: $id
  |  onFirstCorrectAnswer: $onFirstCorrectAnswer
  |  onFirstWrongAnswer: $onFirstWrongAnswer
  |  askAgain: $askAgain
  |  onRepeatedCorrectAnswer: $onRepeatedCorrectAnswer
  |  onRepeatedWrongAnswer: $onRepeatedWrongAnswer
  |]
  """.trimMargin()

    public class Adapter(
        public val onFirstCorrectAnswerAdapter: ColumnAdapter<GradeChangeOnCorrectAnswer, String>,
        public val onFirstWrongAnswerAdapter: ColumnAdapter<GradeChangeOnWrongAnswer, String>,
        public val onRepeatedCorrectAnswerAdapter: ColumnAdapter<GradeChangeOnCorrectAnswer, String>,
        public val onRepeatedWrongAnswerAdapter: ColumnAdapter<GradeChangeOnWrongAnswer, String>
    )
}
