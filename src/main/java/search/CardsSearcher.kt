/*
 * Runs card text searches on a dedicated single-thread coroutine scope, scanning either every deck
 * of a GlobalState or one deck, and publishes progress through the observable SearchState. Both
 * search() and showAllCards() set the showAll flag and then call restartSearch(), which cancels
 * any running job before launching a new one. While scanning, partial results are published each
 * time the throttle deadline passes, unless showAll is set. cancelSearch() shuts down the scope
 * and its thread.
 */
package search

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.matchesFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class CardsSearcher {
    /**
     * A single thread means search bodies never run in parallel, even while a cancelled job is
     * still finishing.
     */
    private val dispatcher = newSingleThreadContext("SearchThread")
    private val scope = CoroutineScope(dispatcher)
    private val cardsProvider: () -> List<Pair<Card, Deck>>
    val state: SearchState

    companion object {
        const val DEBOUNCE_MS = 100
    }

    constructor(globalState: GlobalState) {
        // The provider reads globalState.decks each time a search starts, so decks changed after
        // construction are included.
        this.cardsProvider = {
            val allCards = mutableListOf<Pair<Card, Deck>>()
            for (deck in globalState.decks)
                allCards.addAll(cardsOf(deck))
            allCards
        }
        this.state = SearchState(SearchArea.WholeCollection)
    }

    constructor(deck: Deck) {
        this.cardsProvider = { cardsOf(deck) }
        this.state = SearchState(SearchArea.SingleDeck(deck))
    }

    private fun cardsOf(deck: Deck): List<Pair<Card, Deck>> = deck.cards.map { Pair(it, deck) }

    sealed class SearchArea {
        object WholeCollection : SearchArea()
        class SingleDeck(val deck: Deck) : SearchArea()
    }

    class SearchState(searchArea: SearchArea) : FlowMaker<SearchState>() {
        val searchArea by initially(searchArea)
        var searchText by initially("")
        var isSearching by initially(false)
        var searchResult by initially(listOf<FoundCard>())
    }

    private var searchJob: Job? = null

    /**
     * Starts at 0, so it only matters once startThrottle() has set a real deadline.
     */
    private var throttleDeadline = 0L

    private fun isThrottleExpired() = System.currentTimeMillis() > throttleDeadline

    private fun startThrottle() {
        throttleDeadline = System.currentTimeMillis() + DEBOUNCE_MS
    }

    private var showAll = false

    private fun restartSearch() {
        // Captured before launching so the job uses the text as it was at restart, even if
        // searchText changes during the scan.
        val currentSearchText = state.searchText
        searchJob?.cancel()
        searchJob = scope.launch {
            if (currentSearchText.isEmpty()) {
                state.searchResult = emptyList()
                state.isSearching = false
                return@launch
            }

            state.isSearching = true
            val foundCards = mutableListOf<FoundCard>()
            if (!showAll)
                startThrottle()

            cardsProvider().forEach { (card, deck) ->
                val found = card.matchesFilter(currentSearchText)

                if (found)
                    foundCards.add(FoundCard(card, deck, currentSearchText))

                // Cancellation is cooperative, so this per-card check is what lets a restarted
                // search stop early.
                if (!isActive)
                    return@launch // cancelled

                // Example: a scan that starts at t=1000 gets a deadline of 1100. A card checked at
                // t=1101 publishes a snapshot of the matches so far and moves the deadline to
                // 1201.
                if (!showAll && isThrottleExpired()) {
                    // throttling
                    state.searchResult = foundCards.toList()
                    startThrottle()
                }
            }

            state.searchResult = foundCards
            state.isSearching = false
        }
    }

    fun cancelSearch() {
        // Cancels every job in the scope and then releases the dedicated thread.
        scope.cancel()
        dispatcher.close()
    }

    fun showAllCards() {
        showAll = true
        restartSearch()
    }

    fun search(text: String) {
        showAll = false
        state.searchText = text
        restartSearch()
    }
}
