package app.export

import app.cards.AbstractDeck
import app.cards.Card2
import app.cards.Deck
import app.cards.DeckHolder
import app.cards.GlobalState
import app.cards.NamedDeck
import app.cards.schedule.CardUtils
import app.diff.asReadOnly
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Utility class to merge decks.
 * Be careful when merging a Deck into another existing Deck. You can undo the operation for a limited time.
 */
class DeckMerger(
    private val globalState: GlobalState,
    coroutineContext: CoroutineContext,
    private val delayMillis: Long = 10000L
) {
    /**
     * Represents the merge operation.
     */
    data class MergeData(val decks: List<Deck>, val destination: AbstractDeck)

    private val scope = CoroutineScope(coroutineContext)
    private var pendingJob: Job? = null
    private var undoAction: (() -> Unit)? = null

    /**
     * Merges multiple decks into one existing Deck.
     * Returns the number of decks that were merged.
     *
     * @param decks Can also contain the destination. Those decks will be filtered out.
     * @return the number of decks that were merged.
     */
    private fun mergeIntoDeck(decks: List<Deck>, target: Deck): Int {
        // The target is dropped from the list so it is neither appended to itself nor removed from
        // globalState.
        val decks = decks.filter { it.ownerId != target.ownerId }
        if (decks.isEmpty()) return 0
        // Stops the previous undo timer; its undo action is replaced only if something is merged.
        pendingJob?.cancel()
        val cards = target.cards.toMutableList()
        decks.forEach { cards.addAll(it.cards) }
        val oldGlobalDecks = globalState.decks
        val oldCards = target.cards
        // Captures the lists as they were before the change; restoring both undoes the appended
        // cards and the removed decks.
        undoAction = {
            target.cards = oldCards
            globalState.decks = oldGlobalDecks
        }
        // Decks to merge will be removed.
        globalState.decks = globalState.decks.filter { it.ownerId !in decks.map(Deck::ownerId)  }.asReadOnly()
        target.cards = cards.asReadOnly()
        // Undo is possible only for delayMillis (10 seconds by default); afterwards cancelPending
        // restores nothing.
        pendingJob = scope.launch {
            delay(delayMillis)
            undoAction = null
        }
        return decks.size
    }

    private fun mergeIntoNewDeck(decks: List<Deck>, name: String): Int {
        val decksSettingsIds = decks.map(Deck::settings).map(Card2::ownerId)
        // Settings are kept only when every merged deck has the same settings ownerId; otherwise
        // defaults are used.
        val deckSettings =
            if (decksSettingsIds.toSet().size == 1) decks.first().settings
            else Card2.default
        val cards = decks.flatMap(Deck::cards).asReadOnly()

        val newDeck = Deck(
            ownerId = CardUtils.nowMillis(),
            name = name,
            cards = cards,
            settings = deckSettings
        )
        val oldDecks = globalState.decks
        undoAction = {
            globalState.decks = oldDecks
        }
        // Decks to merge will be removed.
        globalState.decks = (globalState.decks.filter { it.ownerId !in decks.map(Deck::ownerId) } + newDeck).asReadOnly()
        pendingJob?.cancel()
        pendingJob = scope.launch {
            delay(delayMillis)
            undoAction = null
        }
        return decks.size
    }

    fun cancelPending() {
        pendingJob?.cancel()
        undoAction?.invoke()
        pendingJob = null
        undoAction = null
    }

    fun closeScope() {
        // After this, launched timers never run, so the current undo action no longer expires on
        // its own.
        scope.cancel()
    }

    /**
     * Merges multiple decks into a target. The target can be an existing Deck or the name of a new Deck.
     */
    fun merge(mergeData: MergeData): Int {
        val (decks, destination) = mergeData
        // An empty request changes nothing, including any undo still pending.
        if (decks.isEmpty()) return 0
        val merged = when (destination) {
            is DeckHolder -> mergeIntoDeck(decks, destination.deck)
            is NamedDeck -> mergeIntoNewDeck(decks, destination.deckName)
            else -> error("Unknown implementation of AbstractDeck")
        }
        return merged
    }

}
