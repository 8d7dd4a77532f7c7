package app.ralretec

import app.cards.GlobalState
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * Multi-select of cards. A card is identified by its id, so a new EditableCard for an already
 * selected card counts as the same selection.
 */
class BatchCardEditor(
    private val globalState: GlobalState,
    val state: BatchCardEditorState = BatchCardEditorState(),
) {

    class BatchCardEditorState(
        selectedCards: Collection<EditableCard> = emptyList(),
    ) : FlowMaker<BatchCardEditorState>() {

        var selectedCards: Collection<EditableCard> by initially(selectedCards)
    }

    /**
     * Deselects the card when it is selected, and selects it otherwise.
     */
    fun toggle(editableCard: EditableCard) {
        val selectedCards = state.selectedCards
        state.selectedCards = if (selectedCards.any { it.card.id == editableCard.card.id }) {
            selectedCards.filter { it.card.id != editableCard.card.id }
        } else {
            selectedCards + editableCard
        }
    }

    fun reset() {
        state.selectedCards = emptyList()
    }
}
