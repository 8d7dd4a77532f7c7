package app.ralretec

import app.cards.Card
import app.cards.Deck
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * A card being edited, with the deck it belongs to. The edited fields start from the card's own
 * values; the card itself is left unchanged.
 */
class EditableCard(
    val card: Card,
    val deck: Deck,
) : FlowMakerWithRegistry<EditableCard>() {

    var question by flowOf(card.question)

    var answer by flowOf(card.answer)

    var grade by flowOf(card.grade)

    var isLearned by flowOf(card.isLearned)

    override fun copy() = EditableCard(card, deck).also {
        it.question = question
        it.answer = answer
        it.grade = grade
        it.isLearned = isLearned
    }
}
