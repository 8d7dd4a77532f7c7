package app.persistence.shortterm

import app.cards.Card
import app.cards.Deck
import app.ralretec.EditableCard
import kotlinx.serialization.Serializable

/**
 * The stored form of an EditableCard: the edited values, and the card and deck by id.
 */
@Serializable
data class PronunciationDialogRecord(
    val front: String,
    val back: String,
    val cardId: Long,
    val deckId: Long,
    val grade: Int,
    val isLearned: Boolean,
) {

    /**
     * A card id not found among the cards is a new card not saved yet, restored blank before the
     * edited values are set.
     */
    fun toEditableCard(decksById: Map<Long, Deck>, cardsById: Map<Long, Card>) =
        EditableCard(cardsById[cardId] ?: Card(cardId, "", ""), decksById.getValue(deckId)).also {
            it.question = front
            it.answer = back
            it.grade = grade
            it.isLearned = isLearned
        }
}
