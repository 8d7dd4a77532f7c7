/*
 * What a quiz card shows: answered, with the correct answer and an optional wrong one; unanswered;
 * or unanswered with a hint.
 */
package app.exercise.question.card.model

sealed class QuizCard {

    data class AnsweredCard(
        val question: String,
        val wrongAnswer: String?,
        val correctAnswer: String
    ) : QuizCard()

    data class UnansweredCard(
        val question: String
    ) : QuizCard()

    data class UnansweredCardWithHint(
        val question: String,
        val hint: String
    ) : QuizCard()
}
