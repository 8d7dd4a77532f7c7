/*
 * Turns the card searcher's state and the batch editor's selected cards into flows for a search
 * screen. Search results are joined with the current selection so each card carries its own
 * selected flag, and that mapping runs on the business-logic dispatcher. Other flows report
 * whether a search is running, whether a finished search found nothing, and how many cards are
 * selected. The two check methods read the selection once at call time.
 */
package com.sydarex.temly.presentation.screen.search

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.ralretec.BatchCardEditor
import search.CardsSearcher as CardSearcher
import app.core.base.BusinessLogicDispatchers
import app.soldatro.tabs.SessionData
import app.search.results.SelectableSearchCard

class SearchViewModel(
    val initialText: String,
    searcherState: CardSearcher.SearchState,
    private val batchCardEditorState: BatchCardEditor.BatchCardEditorState
) {

    // Waits for the current session and emits the name of the deck it edits, or null without a session.
    val searchTextFlow: Flow<String?> = flow {
        val sessionScope = SessionData.scopeHolder.awaitScope()
        emit(sessionScope?.screenState?.deck?.name)
    }

    /**
     * Emits again when either the results or the selection change; e.g. selected ids [3] with
     * results for ids 1 and 3 give isSelected false, then true.
     */
    val cardsFlow: Flow<List<SelectableSearchCard>> = combine(
        searcherState.observe(CardSearcher.SearchState::searchResult),
        batchCardEditorState.observe(BatchCardEditor.BatchCardEditorState::selectedCards)
    ) { cards, selected ->
        val selectedIds = selected.map {  it.card.id }
        // Each result is matched by card id against a list, so each lookup scans every selected
        // id.
        cards.map {
            SelectableSearchCard(
                cardId = it.card.id,
                question = it.card.question,
                answer = it.card.answer,
                isLearned = it.card.isLearned,
                grade = it.card.grade,
                searchText = it.searchText,
                isSelected = selectedIds.contains(it.card.id)
            )
        }
    }.flowOn(BusinessLogicDispatchers.dispatcher)

    val searchingFlow: Flow<Boolean> = searcherState.observe(CardSearcher.SearchState::isSearching)

    /**
     * True only when the query is non-empty, searching has stopped and no results came back; equal
     * values in a row are emitted once.
     */
    val noResultsFlow = combine(
        searcherState.observe(CardSearcher.SearchState::searchText),
        searchingFlow,
        searcherState.observe(CardSearcher.SearchState::searchResult)
    ) { search, isSearching, results ->
        search.isNotEmpty() && !isSearching && results.isEmpty()
    }.distinctUntilChanged()

    val hasSelectedFlow: Flow<Boolean> =
        batchCardEditorState.observe(BatchCardEditor.BatchCardEditorState::selectedCards).map { it.isNotEmpty() }

    val selectedCountFlow: Flow<Int> =
        batchCardEditorState.observe(BatchCardEditor.BatchCardEditorState::selectedCards).map { it.size }

    /**
     * Returns false when nothing is selected, as does the check below.
     */
    fun hasUncheckedCard() = batchCardEditorState.selectedCards.any { !it.card.isLearned }

    fun hasCheckedCard() = batchCardEditorState.selectedCards.any { it.card.isLearned }
}
