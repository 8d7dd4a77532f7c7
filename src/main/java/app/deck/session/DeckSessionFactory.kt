/*
 * Creates a deck and an editing session for it, but only when the name passes the validator's
 * check; any other result yields null.
 */
package app.deck.session

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.ralretec.RalreTec
import app.ralretec.DeckSession
import app.ralretec.EditableCard
import app.deck.validation.DeckNameValidator.check
import app.diff.asReadOnly as asReadOnlyList
import app.diff.listOf
import app.cards.schedule.CardUtils.nowMillis
import com.sydarex.temly.domain.entity.NameCheckResult

object DeckSessionFactory {

fun create(deckName: String, globalState: GlobalState): DeckSession? {
    when (check(deckName, globalState)) {
        NameCheckResult.Ok -> {
            val deck = Deck(
                    ownerId = nowMillis(),
                    name = deckName,
                    cards = listOf<Card>())
            // The deck joins the global list before the session exists, so a later create with the
            // same name gets Occupied.
            globalState.decks = (globalState.decks + deck).asReadOnlyList()
            // The session starts with one card whose two text fields are empty strings.
            val sessionCard = EditableCard(Card(nowMillis(), "", ""), deck)
            // Written in full because the imported app.diff.listOf would otherwise be chosen.
            val config = RalreTec.DeckSessionConfig(kotlin.collections.listOf(sessionCard))
            return DeckSession(deck, true, config, globalState)
        }
        else -> {}
    }
    return null
}
}
