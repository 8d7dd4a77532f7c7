/*
 * Sealed card display states: a bare question, a question with its answer, or a question with a
 * hint.
 */
package app.exercise.card.event

sealed class CardState {
    data class UnansweredCard(
        val question: String,
    ) : CardState()
    data class AnsweredCard(
        val question: String,
        val answer: String,
    ) : CardState()

    data class UnansweredCardWithHint(val question : String, val hint : String) : CardState()
}
