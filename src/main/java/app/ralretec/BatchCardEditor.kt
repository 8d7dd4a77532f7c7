package app.ralretec

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.cards.schedule.CardUtils.generateId
import app.core.base.Navigator
import app.diff.asReadOnly
import app.quiz.hint.Exercise
import app.talteno.scope.TalteNoScope
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import kotlinx.coroutines.CoroutineScope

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

    /**
     * Opens the deck chooser for a move or copy purpose (the purposes name which); the deck chosen
     * there receives the selected cards. Then the selection is reset and onDone gets the number of
     * cards and the deck.
     */
    fun transferToChosenDeck(purpose: TalteNoScreenState.Purpose, navigator: Navigator, scope: CoroutineScope, onDone: (Int, Deck) -> Unit) =
        TalteNoScope.chooseDeck(purpose, navigator, scope) { deck ->
            val cards = state.selectedCards
            if (purpose.name.startsWith("ToMove")) moveCards(cards, deck)
            else copyCards(cards.map { it.card.question to it.card.answer }, deck)
            reset()
            onDone(cards.size, deck)
        }

    companion object {
        /**
         * Takes the cards out of their decks and returns them, as the decks held them.
         */
        fun takeCards(cards: Collection<EditableCard>): List<Card> {
            val ids = cards.map { it.card.id }
            return cards.map { it.deck }.distinct().flatMap { deck ->
                deck.cards.filter { it.id in ids }.also { deck.cards = deck.cards.filter { it.id !in ids }.asReadOnly() }
            }
        }

        /**
         * A move appends the cards to the target, keeping their ids, grades and learned states. They
         * leave their decks first, so their rows are deleted before the target's are inserted.
         */
        fun moveCards(cards: Collection<EditableCard>, target: Deck) {
            val moved = takeCards(cards)
            target.cards = (target.cards + moved).asReadOnly()
        }

        /**
         * A copy appends new cards (new ids) with the questions and answers to the target.
         */
        fun copyCards(questionsAndAnswers: List<Pair<String, String>>, target: Deck) {
            target.cards = (target.cards + questionsAndAnswers.map { (question, answer) -> Card(generateId(), question, answer) }).asReadOnly()
        }
    }
}
