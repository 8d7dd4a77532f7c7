package app.persistence.shortterm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A DeckSession: one deck, its edited cards and the current position, and the cards it copies,
 * moves and removes on save.
 */
@Serializable
@SerialName("DeckSession")
data class SerializableDeckSessionState(
    override val deckIds: List<Long>,
    override val currentCardIndex: Int,
    override val editableCards: List<PronunciationDialogRecord>,
    val isMultiDeck: Boolean,
    val startPosition: Int,
    override val addedCards: List<SerializableCardCopying> = emptyList(),
    override val movedCards: List<SerializableCardMoving> = emptyList(),
    override val removedCards: List<SerializableCardRemoving> = emptyList(),
) : SerializableRalreTecState()
