package app.quiz.hint

import app.cards.Card
import app.cards.Deck
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * A card under test in an exercise. The subtypes (OffCard, ManualCard, CardFlow, EntryFlow) follow
 * the deck's testing method and share their state in base.
 */
interface ExerciseCard {
    val base: Base

    val item: Base get() = base

    fun base(): Base = base

    /**
     * initialGrade is the card's grade when this copy was built; isReAnswer marks a copy queued
     * again after a wrong answer, which the repeated-answer grade rules apply to.
     */
    class Base(
        val startTimeMillis: Long,
        card: Card,
        val deck: Deck,
        isInverted: Boolean,
        isQuestionDisplayed: Boolean,
        timeLeft: Int,
        val initialGrade: Int,
        val isReAnswer: Boolean,
    ) : FlowMaker<Base>() {
        val card: Card by initially(card)
        var isInverted: Boolean by initially(isInverted)
        var isQuestionDisplayed: Boolean by initially(isQuestionDisplayed)
        var timeLeft: Int by initially(timeLeft)
        // The time the card started with; 0 in walking mode.
        val timeForAnswer: Int = timeLeft
        var isExpired: Boolean by initially(false)
        var hint: String? by initially(null)
        // Null until the card is answered.
        var isAnswerCorrect: Boolean? by initially(null)
        // The example exercise of the grading settings: the card's grade was picked by hand.
        var isGradeApplied: Boolean by initially(false)
    }
}
