package app.ralretec

import app.cards.Deck
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * A cards editor session: the cards being edited and the one currently shown.
 */
sealed class RalreTec(
    val config: DeckSessionConfig,
) {

    /**
     * The editor opens at startPosition; a start outside the list (-1 for a card not found)
     * opens the nearest card instead.
     */
    class DeckSessionConfig(
        editableCards: List<EditableCard>,
        startPosition: Int = 0,
    ) : FlowMaker<DeckSessionConfig>() {

        var editableCards: List<EditableCard> by initially(editableCards)

        val startPosition: Int by initially(startPosition)

        var currentPosition: Int by initially(startPosition.coerceIn(0, maxOf(editableCards.lastIndex, 0)))
    }

    val currentCard: EditableCard? get() = config.editableCards.getOrNull(config.currentPosition)

    /**
     * The copies, moves and removals of this session's cards; save applies them, quitting without
     * saving drops them.
     */
    class CardCopying(val question: String, val answer: String, val targetDeck: Deck)

    class CardMoving(val editableCard: EditableCard, val positionInSource: Int, val targetDeck: Deck)

    class CardRemoving(val editableCard: EditableCard, val positionInSource: Int)

    var addedCards: List<CardCopying> = emptyList()

    var movedCards: List<CardMoving> = emptyList()

    var removedCards: List<CardRemoving> = emptyList()

    fun copyCurrentCard(targetDeck: Deck) {
        val card = currentCard ?: return
        addedCards = addedCards + CardCopying(card.question, card.answer, targetDeck)
    }

    /**
     * The current card leaves the editor: it moves to the target deck on save, or is removed there
     * when there is none.
     */
    fun takeOutCurrentCard(targetDeck: Deck?) {
        val card = currentCard ?: return
        val position = config.currentPosition
        if (targetDeck != null) movedCards = movedCards + CardMoving(card, position, targetDeck)
        else removedCards = removedCards + CardRemoving(card, position)
        config.editableCards = config.editableCards - card
        config.currentPosition = position.coerceAtMost(maxOf(config.editableCards.lastIndex, 0))
    }

    /**
     * After the edits, which moved cards take part in: the moves, the removals and the copies.
     */
    protected fun saveTransfers() {
        movedCards.forEach { BatchCardEditor.moveCards(listOf(it.editableCard), it.targetDeck) }
        BatchCardEditor.takeCards(removedCards.map { it.editableCard })
        addedCards.forEach { BatchCardEditor.copyCards(listOf(it.question to it.answer), it.targetDeck) }
    }

    open val isEditable: Boolean get() = currentCard != null

    // A card can be reviewed once it has both a question and an answer.
    val isReviewable: Boolean
        get() = currentCard?.let { it.question.isNotBlank() && it.answer.isNotBlank() } ?: false

    /**
     * The question field's text.
     */
    fun updateText(text: String) {
        currentCard?.question = text
    }

    /**
     * The answer field's text.
     */
    fun submitText(text: String) {
        currentCard?.answer = text
    }

    /**
     * True when an edited value differs from its card's, or a card is copied, moved or removed; a
     * blank card appended for adding counts only once something is typed into it.
     */
    val hasUnsavedChanges: Boolean
        get() = config.editableCards.any {
            it.question != it.card.question || it.answer != it.card.answer ||
                it.grade != it.card.grade || it.isLearned != it.card.isLearned
        } || addedCards.isNotEmpty() || movedCards.isNotEmpty() || removedCards.isNotEmpty()

    /**
     * Writes the edits into the cards of the decks; the caller saves them for good.
     */
    abstract fun save()

    /**
     * Drops the edited cards; the decks keep what was saved.
     */
    open fun release() {
        config.editableCards = emptyList()
    }
}
