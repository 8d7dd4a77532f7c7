package app.deck.list

import app.cards.DeckList
import app.cards.GlobalState

fun DeckList.addDeckIds(deckIdsToAdd: Collection<Long>) {
    deckIds = deckIds + deckIdsToAdd
}

// Drops ids of decks that no longer exist from every deck list.
fun pruneDeckIds(globalState: GlobalState) {
    val alivedIds = globalState.decks.map { it.id }
    globalState.deckLists.forEach { deckList ->
        if (deckList.deckIds.any { it !in alivedIds }) {
            deckList.deckIds = deckList.deckIds.filterTo(HashSet()) { it in alivedIds }
        }
    }
}

fun DeckList.removeDeckIds(deckIdsToRemove: Collection<Long>) {
    deckIds = deckIds - deckIdsToRemove
}
