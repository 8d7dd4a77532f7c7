package app.export

import app.cards.GlobalDeckSettings
import app.cards.GlobalState
import app.diff.asReadOnly
import app.deck.list.DeckListUtils

/**
 * Utility class to remove decks.
 */
class DeckRemover(private val globalState: GlobalState) {

    private var pendingAction: (() -> Unit)? = null

    /**
     * Restores the decks of the last removal.
     */
    fun runPending() {
        pendingAction?.invoke()
        pendingAction = null
    }

    /**
     * Removes one deck. Returns the number of decks removed.
     */
    fun removeDeck(deckId: Long): Int {
        return removeDecks(listOf(deckId))
    }

    /**
     * Removes multiple decks. Returns the number of decks removed.
     */
    fun removeDecks(deckIds: List<Long>): Int {
        // Unknown ids are ignored, so the result counts only decks that existed.
        val (filteredDecks, removedDecks) = globalState.decks.partition { it.ownerId !in deckIds }
        // Snapshot taken before removal so undo resets every settings' deckIds.
        val oldDeckIdsPerSettings = globalState.deckLists.associateWith(GlobalDeckSettings::deckIds)
        // Only the last removal can be restored; each call replaces the previous action.
        pendingAction = {
            globalState.decks = (globalState.decks + removedDecks).asReadOnly()
            oldDeckIdsPerSettings.forEach { (settings, deckIds) ->
                settings.deckIds = deckIds
            }
            DeckListUtils.refresh(globalState)
        }
        globalState.decks = filteredDecks.asReadOnly()
        DeckListUtils.refresh(globalState)
        return removedDecks.size
    }

}
