/*
 * Builds the observable data for a deck-picking screen from the screen's search text and purpose,
 * the global decks and deck lists, and a transfer plan's chosen deck list and sorting. Decks are
 * narrowed to the chosen list unless a search is active, turned into summaries, sorted, then
 * matched against the query. The visible list puts an all-decks option first only when no query is
 * typed. The summary, sorted and search stages each pass through share() before the flows built on
 * them.
 */
package com.sydarex.temly.presentation.screen.talteno

import app.diff.share
import app.cards.GlobalState
import app.deck.selection.CardTransferPlan
import app.deck.selection.DeckSearchItem
import app.deck.selection.DeckSortingComparator
import app.deck.selection.SelectableDeckList
import com.sydarex.temly.presentation.screen.home.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class TalteNoViewModel(
   private val screenState: TalteNoScreenState,
   globalState: GlobalState,
   deckReviewPreference: CardTransferPlan,
) {
   private val searchText = screenState.observe(TalteNoScreenState::searchText)

   /**
    * Emits only when the text changes between empty and non-empty, so later stages do not rerun on
    * every keystroke.
    */
   private val hasSearchText = searchText.map { it.isNotEmpty() }.distinctUntilChanged()

   val deckList = deckReviewPreference.observe(CardTransferPlan::deckList)

   val deckItems = combine(
      globalState.observe(GlobalState::decks),
      globalState.observe(GlobalState::deckLists),
      deckReviewPreference.observe(CardTransferPlan::deckList),
   ) { decks, decksLists, selectedDeck ->
      buildList {
         // Entry standing for all decks, selected when no deck list is chosen
         val allDecksItem = SelectableDeckList(
            id = null,
            name = null,
            color = 0xFF7F7F7F.toInt(),
            size = decks.size,
            isSelected = selectedDeck == null,
         )
         add(allDecksItem)

         // Deck lists follow the all-decks entry in name order, and a list is marked selected when
         // its id equals the chosen list's id.
         decksLists.sortedBy { it.name }
            .map {
               SelectableDeckList(
                  id = it.id,
                  name = it.name,
                  color = it.color,
                  size = it.deckIds.size,
                  isSelected = selectedDeck?.id == it.id,
               )
            }
            .let { addAll(it) }
      }
   }


   private val deckSummaries = combine(
      combine(globalState.observe(GlobalState::decks), deckList, hasSearchText) { decks, selectedDeck, hasSearchText ->
         if (hasSearchText || selectedDeck == null) {
            decks
         } else {
            decks.filter { it.id in selectedDeck.deckIds }
         }
      },
      globalState.observe(GlobalState::deckLists),
   ) { decks, deckLists ->
      decks.map { deck ->
         val cards = deck.cards
         HomeViewModel.DeckSummary(
            id = deck.id,
            name = deck.name,
            averageEase = cards.map { it.grade }.average(),
            mature = cards.count { it.isLearned },
            cards = cards.size,
            lastReview = deck.lastTestedAt,
            deckLists = deckLists.filter { deck.id in it.deckIds }.map { it.color },
            matches = null,
         )
      }
   }.share()

   val deckSorting = deckReviewPreference.observe(CardTransferPlan::deckSorting)

   private val sortedDecks = combine(deckSummaries, deckSorting) { decks, sorting ->
      decks.sortedWith(DeckSortingComparator(sorting))
   }.share()

   private val searchResults = combine(sortedDecks, searchText) { decks, text ->
      if (text.isEmpty()) {
         // With no query, any earlier match ranges are cleared.
         decks.map { it.withMatches(matches = null) }
      } else {
         // Decks whose name does not contain the query are left out.
         decks.mapNotNull { summary ->
            findMatchRanges(text, summary.name)?.let {
               summary.withMatches(it)
            }
         }
      }
   }.share().flowOn(Dispatchers.Default)

   // Each range starts at a match and ends at the index right after it
   private fun findMatchRanges(query: String, name: String): List<IntRange>? {
      if (query.isEmpty()) return null
      val firstIndex = name.indexOf(query, ignoreCase = true)
      if (firstIndex < 0) return null

      // Example with query "ab" and name "Abcab": first match at 0 gives 0..2, the next search
      // starts at 2 and finds 3, giving 3..5, then the search from 5 returns -1. Overlapping
      // matches are skipped, so "aa" in "aaa" yields only 0..2.
      val matches = buildList {
         var index = firstIndex
         while (index >= 0) {
            add(index..(index + query.length))
            index = name.indexOf(query, index + query.length, ignoreCase = true)
         }
      }
      return matches
   }

   val visibleDecks = (
      combine(searchResults, hasSearchText) { results, hasSearchText ->
         if (!hasSearchText) {
            // The all-decks option is added only while the query is empty.
            listOf(DeckSearchItem.AllDecksOption) + results
         } else {
            results
         }
      }
   ).distinctUntilChanged().flowOn(Dispatchers.Default)

   /**
    * True only when a query is typed and no deck name matches it.
    */
   val noResults = (
      combine(hasSearchText, searchResults) { hasSearchText, searchResults ->
         hasSearchText && searchResults.isEmpty()
      }
   ).distinctUntilChanged()

   fun getPurpose() = screenState.purpose

   /**
    * Decks cannot be selected when the purpose is importing cards.
    */
   fun isDeckSelectable(): Boolean = when (screenState.purpose) {
      TalteNoScreenState.Purpose.ToImportCards -> false
      else -> true
   }
}
