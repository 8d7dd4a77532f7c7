/*
 * Serializable copy of a card's question and answer text, plus the id of its target deck.
 */
package app.persistence.shortterm

import kotlinx.serialization.Serializable

@Serializable
data class SerializableCardCopying(
    val copyOfQuestion: String,
    val copyOfAnswer: String,
    val targetDeckId: Long,
) {

    companion object
}
