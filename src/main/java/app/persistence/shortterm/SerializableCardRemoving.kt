/*
 * Pairs a PronunciationDialogRecord with an Int position so both are serialized together.
 */
package app.persistence.shortterm

import kotlinx.serialization.Serializable

@Serializable
data class SerializableCardRemoving(val serializableEditableCard: PronunciationDialogRecord, val positionInSource: Int)
