/*
 * Holds one grading preset, with each rule kept in its own flow. copy() builds a new instance with
 * the same ownerId and the current rule values. The companion's default is created lazily, once,
 * and the same instance is returned to every caller.
 */
package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer

/**
 * How an answer changes a card's grade. The repeated-answer rules apply when a card is asked
 * again in the same exercise, which askAgain enables.
 */
class GradeSettings(
    override val ownerId: Long,
    onFirstCorrectAnswer: GradeChangeOnCorrectAnswer,
    onFirstWrongAnswer: GradeChangeOnWrongAnswer,
    askAgain: Boolean,
    onRepeatedCorrectAnswer: GradeChangeOnCorrectAnswer,
    onRepeatedWrongAnswer: GradeChangeOnWrongAnswer,
) : FlowMakerWithRegistry<GradeSettings>() {

    var onFirstCorrectAnswer by flowOf(onFirstCorrectAnswer)

    var onFirstWrongAnswer by flowOf(onFirstWrongAnswer)

    /**
     * The two repeated-answer rules below are kept even when this is false, so turning it back on
     * restores them.
     */
    var askAgain by flowOf(askAgain)

    var onRepeatedCorrectAnswer by flowOf(onRepeatedCorrectAnswer)

    var onRepeatedWrongAnswer by flowOf(onRepeatedWrongAnswer)

    /**
     * Only the ownerId, a flag and enum values are passed, so no field needs a deeper copy.
     */
    override fun copy() = GradeSettings(
        ownerId,
        onFirstCorrectAnswer,
        onFirstWrongAnswer,
        askAgain,
        onRepeatedCorrectAnswer,
        onRepeatedWrongAnswer
    )

    companion object {
        // Id 0 is what isDefaultGrading() checks.
        val default: GradeSettings by lazy {
            // On a first correct answer the grade rises by one, and on a first wrong answer it
            // drops by one. A repeated answer of either kind leaves the grade unchanged.
            GradeSettings(
                0L,
                GradeChangeOnCorrectAnswer.PlusOne,
                GradeChangeOnWrongAnswer.MinusOne,
                true,
                GradeChangeOnCorrectAnswer.DoNotChange,
                GradeChangeOnWrongAnswer.DoNotChange
            )
        }
    }
}
