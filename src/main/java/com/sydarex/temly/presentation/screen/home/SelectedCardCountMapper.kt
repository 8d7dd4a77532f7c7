/*
 * Adds up the cards left in the selected entries, or gives null when there is no selection or it
 * is for autoplay.
 */
package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.ui.deck.selection.CardItems

internal class SelectedCardCountMapper {
  suspend operator fun invoke(
    cards: List<CardItems.Entry>,
    deckSelection: DeckSelection?,
  ): Int? = if (deckSelection != null && deckSelection.purpose != DeckSelection.Purpose.ForAutoplay) {
    cards
      .filter { it.id in deckSelection.deckIds }
      .map { it.cardCount ?: it.totalCount - it.completedCount }
      .sum()
  } else {
    null
  }
}
