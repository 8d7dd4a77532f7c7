package app.persistence.shortterm

import app.cards.schedule.model.card.EditableCard

/**
 * Converts an [EditableCard] to a [PronunciationDialogRecord].
 *
 * This function maps the properties of an [EditableCard] instance to a new instance
 * of [PronunciationDialogRecord].
 *
 * @receiver The [EditableCard] instance to convert.
 * @return A new [PronunciationDialogRecord] instance with the same properties.
 */
fun EditableCard.toPronunciationRecord() = PronunciationDialogRecord(
    front = front.value,
    back = back.value,
    cardId = id,
    deckId = deckId,
    tags = tags,
    createdAt = createdAt,
)
