/*
 * Returns a new list of card items ordered by a SortingComparator built from the deck sorting.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.presentation.ui.home.SortingComparator

suspend fun SortedCardsMapper(
    cards: List<HomeViewModel.CardItem>,
    sorting: DeckSorting
): List<HomeViewModel.CardItem> {
    return cards.sortedWith(SortingComparator(sorting))
}
