package app.ralretec

import app.cards.GlobalState
import app.quiz.hint.Exercise
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.schedule.player.PlayerEditor

/**
 * Multi-select of cards. A card is identified by its id, so a new EditableCard for an already
 * selected card counts as the same selection.
 */
class BatchCardEditor @JvmOverloads constructor(
    private val globalState: GlobalState,
    val state: BatchCardEditorState = BatchCardEditorState(),
    // The running exercise or player whose cards are selected, if any.
    val exercise: Exercise? = null,
    val player: PlayerEditor? = null,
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
