package app.ralretec

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.diff.asReadOnly

/**
 * Edits the cards of one deck. Cards not yet in the deck (a blank card appended for adding) are
 * added on save once they have a question or an answer; then the cards are moved, removed and copied.
 */
class DeckSession(
    val deck: Deck,
    val isMultiDeck: Boolean,
    config: DeckSessionConfig,
    val deckDataProvider: GlobalState,
) : RalreTec(config) {

    /**
     * A deck removed while its cards are open can no longer be edited.
     */
    val isLocked: Boolean get() = deckDataProvider.decks.none { it.id == deck.id }

    override val isEditable: Boolean get() = !isLocked && super.isEditable

    override fun save() {
        if (isLocked) return
        val cardsById = deck.cards.associateBy { it.id }
        val addedCards = (config.editableCards + movedCards.map { it.editableCard }).mapNotNull { editableCard ->
            val card = cardsById[editableCard.card.id]
                ?: return@mapNotNull editableCard.takeIf { it.question.isNotBlank() || it.answer.isNotBlank() }
                    ?.let { Card(it.card.id, it.question, it.answer, isLearned = it.isLearned, grade = it.grade) }
            // Only changed values are set, so unchanged cards produce no change events.
            if (card.question != editableCard.question) card.question = editableCard.question
            if (card.answer != editableCard.answer) card.answer = editableCard.answer
            if (card.grade != editableCard.grade) card.grade = editableCard.grade
            if (card.isLearned != editableCard.isLearned) card.isLearned = editableCard.isLearned
            null
        }
        if (addedCards.isNotEmpty()) {
            deck.cards = (deck.cards + addedCards).asReadOnly()
        }
        saveTransfers()
    }
}
