/*
 * Builds the rows for a deck-list picker. A catch-all row comes first, followed by every deck list
 * sorted by name. Each row's selected flag is set by comparing it with the given selection.
 */
package com.sydarex.temly.presentation.screen.home

import app.diff.CopyableCollection
import app.cards.Deck
import app.deck.selection.SelectableDeckList
import com.sydarex.temly.domain.entity.DeckList

fun buildDeckItems(
    decks: CopyableCollection<Deck>,
    deckList: CopyableCollection<DeckList>,
    selectedDeckList: DeckList?,
    updateDeckListSignal: Unit,
): List<SelectableDeckList> = buildList {
    // The catch-all row has a null id and name, a fixed color and a size equal to the total deck
    // count. It is selected only when selectedDeckList is null.
    add(
        SelectableDeckList(
            id = null,
            name = null,
            color = 0xFF7F7F7F.toInt(),
            size = decks.size,
            isSelected = selectedDeckList == null
        )
    )

    addAll(
        elements = deckList
            .sortedWith(DeckNameComparator())
            .map {
                // Size counts the deck ids stored in the list. A list row is selected when its id
                // equals the selected list's id.
                SelectableDeckList(
                    id = it.id,
                    name = it.name,
                    color = it.color,
                    size = it.deckIds.size,
                    isSelected = selectedDeckList != null && it.id == selectedDeckList.id,
                )
            }
    )
}
