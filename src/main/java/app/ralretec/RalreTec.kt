package app.ralretec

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
     * True when an edited value differs from its card's; a blank card appended for adding counts
     * only once something is typed into it.
     */
    val hasUnsavedChanges: Boolean
        get() = config.editableCards.any {
            it.question != it.card.question || it.answer != it.card.answer ||
                it.grade != it.card.grade || it.isLearned != it.card.isLearned
        }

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
