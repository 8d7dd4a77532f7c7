/*
 * Keeps the current deck in a state flow and derives id, name, card count and colour flows from
 * it, so each follows whichever deck setEditableDeckList installs.
 */
package com.sydarex.temly.presentation.screen.decklistseditor

import app.deck.list.DeckViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class DeckListViewModel(initialEditableDeckList: DeckViewModel) {
    private val editableDeckList = MutableStateFlow(initialEditableDeckList)
    val deckId = editableDeckList.map { it.deckList.id }
    // Switches to the colour stream of whichever deck list is current
    val color = editableDeckList.flatMapLatest { it.observe(DeckViewModel::color) }
    val name = editableDeckList.map { it.name }
    val cardCount = editableDeckList.map { it.deckList.deckIds.size }

    /**
     * Derived flows re-emit only if the new deck differs by equals from the current one, since
     * StateFlow skips equal values.
     */
    fun setEditableDeckList(editableDeckList: DeckViewModel) {
        this.editableDeckList.value = editableDeckList
    }
}
