/*
 * Narrows the selected decks to those whose ids appear in a deck list.
 */
package com.sydarex.temly.presentation.screen.home

import app.cards.Deck
import com.sydarex.temly.domain.entity.DeckList

internal class DeckCardFilter {
  /**
   * updateDeckListSignal is never read by the body.
   */
  suspend fun create(
    selectedDecks: Collection<Deck>,
    deckList: DeckList?,
    noCardsRequested: Boolean,
    updateDeckListSignal: Unit,
  ): Collection<Deck> = if (!noCardsRequested && deckList != null) {
    selectedDecks.filter { it.id in deckList.deckIds }
  } else {
    selectedDecks
  }
}
