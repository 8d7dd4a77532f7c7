package app.deck.list

import app.cards.DeckList
import app.cards.GlobalState

object DeckListUtils {

fun attachToDeck(deckList: DeckList, deckIdsToAdd: Collection<Long>) {
    deckList.deckIds = deckList.deckIds + deckIdsToAdd
}

// Drops ids of decks that no longer exist from every deck list.
fun refresh(globalState: GlobalState) {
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

// At start, deck lists may still hold ids of decks removed before the last write finished.
fun setUp(globalState: GlobalState) {
    refresh(globalState)
}
}
