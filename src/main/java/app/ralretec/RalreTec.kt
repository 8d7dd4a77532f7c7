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

    fun updateText(text: String) {
        currentCard?.question = text
    }

    /**
     * Keeps the text and moves on to the next card, if there is one.
     */
    fun submitText(text: String) {
        updateText(text)
        if (config.currentPosition < config.editableCards.lastIndex) {
            config.currentPosition += 1
        }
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
