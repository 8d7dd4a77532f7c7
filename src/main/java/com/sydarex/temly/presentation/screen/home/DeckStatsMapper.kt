/*
 * Produces one stats row per deck, in input order. Each row holds the average grade, learned and
 * total card counts, and an optional search-match count. It also marks whether any card is due
 * under the deck's interval scheme, and lists the colors of the deck lists that contain the deck.
 */
package com.sydarex.temly.presentation.screen.home

import app.cards.Deck
import app.cards.schedule.CardUtils
import com.sydarex.temly.domain.entity.DeckList
import com.sydarex.temly.domain.matchesFilter

/**
 * totalFiltered is null for empty search text instead of copying total. A deck with no cards gets
 * averageGrade NaN, because average() of an empty list returns NaN.
 */
fun mapDeckStats(
    decks: Collection<Deck>,
    deckList: Collection<DeckList>,
    searchText: String,
): List<HomeViewModel.DeckStats> = decks.map { deck ->
    HomeViewModel.DeckStats(
        deckId = deck.id,
        deckName = deck.name,
        averageGrade = deck.cards.map { it.grade }.average(),
        learned = deck.cards.count { it.isLearned },
        total = deck.cards.size,
        totalFiltered = searchText.takeIf { it.isNotEmpty() }?.let { text ->
            deck.cards.count { it.matchesFilter(text) }
        },
        lastReview = deck.lastTestedAt,
        isEnabled = deck.cards.any { CardUtils.isDue(it, deck.settings.intervalScheme) },
        deckListsColors = mappedDeckLists(deck, deckList),
        isPinned = deck.isPinned,
    )
}

/**
 * Colors follow the iteration order of deckLists. A deck found in no list gets an empty list.
 */
private fun mappedDeckLists(deck: Deck, deckLists: Collection<DeckList>): List<Int> = buildList {
    for (deckList in deckLists) {
        if (deck.id in deckList.deckIds) {
            add(deckList.color)
        }
    }
}
