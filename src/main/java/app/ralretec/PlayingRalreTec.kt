package app.ralretec

import app.cards.Card
import app.cards.Deck
import app.quiz.hint.Exercise
import app.ralretec.scope.RalreTecScope
import com.sydarex.temly.domain.schedule.player.PlayerEditor

/**
 * Edits the cards met while an exercise or the player runs; the edits go to those cards, in
 * whatever deck each is.
 */
class PlayingRalreTec(
    config: DeckSessionConfig,
    val exercise: Exercise?,
    val player: PlayerEditor?,
) : RalreTec(config) {

    override fun save() {
        for (editableCard in config.editableCards + movedCards.map { it.editableCard }) {
            val card = editableCard.card
            if (card.question != editableCard.question) card.question = editableCard.question
            if (card.answer != editableCard.answer) card.answer = editableCard.answer
            if (card.grade != editableCard.grade) card.grade = editableCard.grade
            if (card.isLearned != editableCard.isLearned) card.isLearned = editableCard.isLearned
        }
        saveTransfers()
    }

    companion object {
        // The cards editor on the card an exercise or the player shows, as its current card.
        fun create(card: Card, deck: Deck, exercise: Exercise?, player: PlayerEditor?) =
            RalreTecScope.create(PlayingRalreTec(DeckSessionConfig(listOf(EditableCard(card, deck))), exercise, player))
    }
}
