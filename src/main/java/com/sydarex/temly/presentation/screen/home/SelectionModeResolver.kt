/*
 * Derives the selection mode. Any non-null deck selection wins, even one with no decks; otherwise
 * selected cards mean card selection, and none means off.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.domain.model.cards.EditableCard

suspend fun SelectionModeResolver(
    deckSelection: DeckSelection?,
    selectedCards: Collection<EditableCard>
): SelectionMode {
    return deckSelection?.let { SelectionMode.DeckSelection }
        ?: if (selectedCards.isNotEmpty()) SelectionMode.CardSelection else SelectionMode.Off
}
