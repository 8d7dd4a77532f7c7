/*
 * Every subclass must supply deck ids, a current card index, and lists of copying, editable,
 * moving and removing records.
 */
package app.persistence.shortterm

import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, kotlinx.serialization writes a type discriminator that picks the
 * subclass when decoding.
 */
@Serializable
sealed class SerializableRalreTecState {

    abstract val deckIds: List<Long>

    abstract val currentCardIndex: Int

    abstract val addedCards: List<SerializableCardCopying>

    abstract val editableCards: List<PronunciationDialogRecord>

    abstract val movedCards: List<SerializableCardMoving>

    abstract val removedCards: List<SerializableCardRemoving>
}
