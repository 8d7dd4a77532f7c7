/*
 * Decides whether selection is enabled: the presence flag must be true.
 */
package com.sydarex.temly.presentation.screen.home

internal class SelectionEnabledFilter {
  suspend fun create(
    deckSelectionPresent: Boolean,
    deckSelection: DeckSelection?,
    selectionOnly: Boolean,
  ): Boolean {
    // With no selection object the result is the negation of selectionOnly; otherwise the
    // selection needs deck ids and the purpose ForExercise or General, so ForAutoplay gives false.
    return deckSelectionPresent &&
      if (deckSelection == null) {
        !selectionOnly
      } else deckSelection.deckIds.isNotEmpty() &&
        (deckSelection.purpose == DeckSelection.Purpose.ForExercise ||
          deckSelection.purpose == DeckSelection.Purpose.General)
  }
}
