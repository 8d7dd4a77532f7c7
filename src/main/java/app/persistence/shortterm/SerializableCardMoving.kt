/*
 * Serializable card move: the card record, its position in the source, and the id of the target
 * deck.
 */
package app.persistence.shortterm

import kotlinx.serialization.Serializable

@Serializable
data class SerializableCardMoving(
    val serializableEditableCard: PronunciationDialogRecord,
    val positionInSource: Int,
    val targetDeckId: Long,
) {

    companion object
}
