package app.persistence.shortterm

import app.ralretec.EditableCard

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
    front = question,
    back = answer,
    cardId = card.id,
    deckId = deck.id,
    grade = grade,
    isLearned = isLearned,
)
