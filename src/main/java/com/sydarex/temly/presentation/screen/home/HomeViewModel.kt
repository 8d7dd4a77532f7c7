package com.sydarex.temly.presentation.screen.home

import app.cards.GlobalState
import app.core.base.BusinessLogicDispatchers
import app.deck.selection.CardTransferPlan
import app.deck.selection.DeckListTitle
import app.deck.selection.DeckSearchItem
import app.deck.selection.DeckSortingComparator
import app.deck.selection.HomeScreenState
import app.deck.selection.SelectableDeckList
import app.ralretec.BatchCardEditor
import app.search.results.SelectableSearchCard
import com.soywiz.klock.DateTime
import com.sydarex.temly.ui.deck.selection.CardItems
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import search.CardsSearcher

/**
 * The deck list of the home screen: the decks of the chosen deck list (all decks when none is
 * chosen), with their stats, only those available for exercise when the user asks so, pinned
 * decks first and each group in the user's sorting.
 */
class HomeViewModel(
    homeScreenState: HomeScreenState,
    globalState: GlobalState,
    deckReviewPreference: CardTransferPlan,
    private val batchCardEditor: BatchCardEditor,
    private val cardsSearcher: CardsSearcher,
) {
    /**
     * What DeckSortingComparator orders by; the id is the creation time in milliseconds.
     */
    interface SortableDeck {
        val deckId: Long
        val deckName: String
        val lastReview: DateTime?
    }

    /**
     * A deck row of the home list. isEnabled: the deck has cards due for exercise.
     */
    data class DeckStats(
        override val deckId: Long,
        override val deckName: String,
        val averageGrade: Double,
        val learned: Int,
        val total: Int,
        val totalFiltered: Int?,
        override val lastReview: DateTime?,
        val isEnabled: Boolean,
        val deckListsColors: List<Int>,
        val isPinned: Boolean,
    ) : SortableDeck

    /**
     * A deck as the deck chooser shows it; matches are the ranges of the name that match the
     * search text.
     */
    data class DeckSummary(
        val id: Long,
        val name: String,
        val averageEase: Double,
        val mature: Int,
        val cards: Int,
        override val lastReview: DateTime?,
        val deckLists: List<Int>,
        val matches: List<IntRange>?,
    ) : DeckSearchItem(), SortableDeck {
        override val deckId: Long get() = id
        override val deckName: String get() = name

        fun withMatches(matches: List<IntRange>?) = copy(matches = matches)
    }

    private val decksOfDeckList: Flow<List<DeckStats>> = combine(
        globalState.observe(GlobalState::decks),
        globalState.observe(GlobalState::deckLists),
        deckReviewPreference.observe(CardTransferPlan::deckList),
        homeScreenState.observe(HomeScreenState::searchText),
        homeScreenState.observe(HomeScreenState::updateDeckListSignal),
    ) { decks, deckLists, deckList, searchText, updateDeckListSignal ->
        val shownDecks = DeckCardFilter().create(decks, deckList, false, updateDeckListSignal)
        mapDeckStats(shownDecks, deckLists, searchText)
    }

    val decks: Flow<List<DeckStats>> = combine(
        decksOfDeckList,
        deckReviewPreference.observe(CardTransferPlan::displayOnlyDecksAvailableForExercise),
        deckReviewPreference.observe(CardTransferPlan::deckSorting),
    ) { stats, displayOnlyAvailable, sorting ->
        filterAvailable(stats, displayOnlyAvailable)
            .sortedWith(compareBy<DeckStats> { !it.isPinned }.then(DeckSortingComparator(sorting)))
    }.flowOn(BusinessLogicDispatchers.dispatcher)

    /**
     * The deck list filter: all decks, then each deck list, the shown one selected.
     */
    val deckLists: Flow<List<SelectableDeckList>> = combine(
        globalState.observe(GlobalState::decks),
        globalState.observe(GlobalState::deckLists),
        deckReviewPreference.observe(CardTransferPlan::deckList),
        homeScreenState.observe(HomeScreenState::updateDeckListSignal),
        ::buildDeckItems
    )

    val deckListTitle: Flow<DeckListTitle> = combine(
        deckReviewPreference.observe(CardTransferPlan::displayOnlyDecksAvailableForExercise),
        deckReviewPreference.observe(CardTransferPlan::deckList),
    ) { displayOnlyAvailable, deckList ->
        mapSelectionState(displayOnlyAvailable, deckList)
    }.flowOn(BusinessLogicDispatchers.dispatcher)

    /**
     * The cards the exercise button counts: those of the selected decks; null outside a deck
     * selection and for autoplay.
     */
    val selectedCardCount: Flow<Int?> = combine(
        decks.map { stats -> stats.map { CardItems.Entry(it.deckId, it.total, it.learned, it.totalFiltered) } },
        homeScreenState.observe(HomeScreenState::deckSelection),
    ) { entries, deckSelection ->
        SelectedCardCountMapper()(entries, deckSelection)
    }

    val searchText: Flow<String> = homeScreenState.observe(HomeScreenState::searchText)

    val isSearching: Flow<Boolean> = cardsSearcher.state.observe(CardsSearcher.SearchState::isSearching)

    val isLoading: Flow<Boolean> = homeScreenState.observe(HomeScreenState::isLoading)

    /**
     * The cards found by the home search, with the selected ones marked.
     */
    fun cardsFlow(): Flow<List<SelectableSearchCard>> = combine(
        cardsSearcher.state.observe(CardsSearcher.SearchState::searchResult),
        batchCardEditor.state.observe(BatchCardEditor.BatchCardEditorState::selectedCards),
    ) { foundCards, selectedCards ->
        CardItemMapper(foundCards, selectedCards)
    }.flowOn(BusinessLogicDispatchers.dispatcher)

    /**
     * True when a finished search found nothing.
     */
    fun emptyFlow(): Flow<Boolean> = combine(
        cardsSearcher.state.observe(CardsSearcher.SearchState::searchResult),
        cardsSearcher.state.observe(CardsSearcher.SearchState::isSearching),
    ) { foundCards, isSearching ->
        foundCards.isEmpty() && !isSearching
    }

    companion object {
        fun filterAvailable(stats: List<DeckStats>, displayOnlyAvailable: Boolean): List<DeckStats> =
            if (displayOnlyAvailable) stats.filter { it.isEnabled } else stats
    }
}
