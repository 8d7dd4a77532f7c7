/*
 * A card's question, which carries an answer only once it has been answered.
 */
package app.cards.state

sealed class CardState {
    data class UnansweredCard(val question: String): CardState()
    data class AnsweredCard(val question: String, val answer: String): CardState()
}
