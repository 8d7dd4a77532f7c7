/*
 * Turns the grade change that a grading setting applies after a correct or a wrong answer into
 * display text. Each case maps to a string resource, which is resolved through the given Context.
 * The two mappings are separate, but DoNotChange on either side uses the same resource.
 */
package soldatro.presets

import android.content.Context
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer

/**
 * Display text of the grade changes of the grading settings.
 */
object GradeChangeFormatter {

    /**
     * The when is an expression and so must cover every correct-answer case, so a new case will
     * not compile until it is given a string here.
     */
    fun formatCorrectAnswer(change: GradeChangeOnCorrectAnswer, context: Context): String =
        context.getString(
            when (change) {
                GradeChangeOnCorrectAnswer.DoNotChange -> R.string.grade_change_do_not_change
                GradeChangeOnCorrectAnswer.PlusOne -> R.string.grade_change_plus_one
                GradeChangeOnCorrectAnswer.PlusTwo -> R.string.grade_change_plus_two
                GradeChangeOnCorrectAnswer.DoubleIt -> R.string.grade_change_double
            }
        )

    /**
     * This is the same lookup for wrong-answer cases. SetToZero has no counterpart on the
     * correct-answer side.
     */
    fun formatWrongAnswer(change: GradeChangeOnWrongAnswer, context: Context): String =
        context.getString(
            when (change) {
                GradeChangeOnWrongAnswer.DoNotChange -> R.string.grade_change_do_not_change
                GradeChangeOnWrongAnswer.MinusOne -> R.string.grade_change_minus_one
                GradeChangeOnWrongAnswer.MinusTwo -> R.string.grade_change_minus_two
                GradeChangeOnWrongAnswer.HalveIt -> R.string.grade_change_halve
                GradeChangeOnWrongAnswer.SetToZero -> R.string.grade_change_set_to_zero
            }
        )
}
