package com.sydarex.temly.domain.interactor.decklistseditor

/**
 * A deck list with the name and color being edited in the deck lists editor.
 */
typealias EditableDeckList = app.deck.list.DeckViewModel
