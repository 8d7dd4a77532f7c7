/*
 * With no deck items the result is AllDecks alone. With deck items, AllDecks is included only when
 * the exercise-only flag is off; otherwise the result is empty.
 */
package com.sydarex.temly.presentation.screen.home

fun buildFilterOptions(
    deckList: List<DeckListItem.Deck>,
    displayDecksAvailableForExercise: Boolean,
    selectedDeckList: DeckSelection?,
): List<DeckListItem.AllDecks> = when {
    deckList.isEmpty() -> listOf(DeckListItem.AllDecks)
    else -> buildList {
        if (!displayDecksAvailableForExercise) {
            add(DeckListItem.AllDecks)
        }
    }
}
