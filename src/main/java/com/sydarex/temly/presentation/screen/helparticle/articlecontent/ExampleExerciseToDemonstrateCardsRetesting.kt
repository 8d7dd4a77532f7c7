package com.sydarex.temly.presentation.screen.helparticle.articlecontent

import app.cards.GradeSettings
import app.cards.schedule.CardUtils
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * The example exercise of the grades-and-intervals article. An answer changes the card's grade by
 * the default grading settings; a wrong answer queues a copy of the card at the end, to be tested
 * again, and a right answer drops the copies still waiting. All copies share one grade state.
 */
class ExampleExerciseToDemonstrateCardsRetesting(val cardList: ExerciseCardList) {

    class ExerciseGradeState(
        val id: Long,
        val question: String,
        val answer: String,
        grade: Int,
    ) : FlowMaker<ExerciseGradeState>() {
        // The grade before any answer; answers are replayed from it.
        val initialGrade: Int = grade

        var grade: Int by initially(grade)

        var isGradeEditedManually: Boolean by initially(false)
    }

    class ExerciseCardItem(
        val gradeState: ExerciseGradeState,
        val id: Long,
        val isRetest: Boolean = false,
    ) : FlowMaker<ExerciseCardItem>() {
        // Null until answered.
        var isAnswerCorrect: Boolean? by initially(null)
    }

    class ExerciseCardList(exerciseCards: List<ExerciseCardItem>) : FlowMaker<ExerciseCardList>() {
        var exerciseCards: List<ExerciseCardItem> by initially(exerciseCards)
    }

    private val grading: GradeSettings get() = GradeSettings.default

    /**
     * Answering the same way twice does nothing; the answer can be switched.
     */
    fun onAnswer(card: ExerciseCardItem, isCorrect: Boolean) {
        if (card.isAnswerCorrect == isCorrect) return
        card.isAnswerCorrect = isCorrect
        if (isCorrect) removeLaterCopies(card) else queueRetest(card)
        updateGrade(card.gradeState)
    }

    /**
     * A grade picked by hand wins over the answers: later answers no longer change it.
     */
    fun onGradeSelected(grade: Int, card: ExerciseCardItem) {
        card.gradeState.grade = grade
        card.gradeState.isGradeEditedManually = true
    }

    private fun copiesOf(gradeState: ExerciseGradeState) =
        cardList.exerciseCards.filter { it.gradeState === gradeState }

    private fun laterCopies(card: ExerciseCardItem): List<ExerciseCardItem> {
        val cards = cardList.exerciseCards
        val position = cards.indexOfFirst { it === card }
        return cards.drop(position + 1).filter { it.gradeState === card.gradeState }
    }

    private fun removeLaterCopies(card: ExerciseCardItem) {
        val later = laterCopies(card)
        if (later.isEmpty()) return
        cardList.exerciseCards = cardList.exerciseCards.filter { copy -> later.none { it === copy } }
    }

    // One copy waits at a time, and only if the grading settings ask again.
    private fun queueRetest(card: ExerciseCardItem) {
        if (!grading.askAgain) return
        if (laterCopies(card).isNotEmpty()) return
        val retest = ExerciseCardItem(gradeState = card.gradeState, id = CardUtils.nowMillis(), isRetest = true)
        cardList.exerciseCards = cardList.exerciseCards + retest
    }

    // The first answer takes the first-answer rules, the answers to copies the repeated ones.
    private fun updateGrade(gradeState: ExerciseGradeState) {
        if (gradeState.isGradeEditedManually) return
        var grade = gradeState.initialGrade
        copiesOf(gradeState).forEach { copy ->
            grade = when (copy.isAnswerCorrect ?: return@forEach) {
                true -> if (copy.isRetest) grading.onRepeatedCorrectAnswer else grading.onFirstCorrectAnswer
                false -> if (copy.isRetest) grading.onRepeatedWrongAnswer else grading.onFirstWrongAnswer
            }.apply(grade)
        }
        gradeState.grade = grade
    }
}
