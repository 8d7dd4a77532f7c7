package com.sydarex.temly.presentation.screen.home

/**
 * A row of the home deck list: a deck with its stats, or the option that shows all decks.
 */
sealed class DeckListItem {
    object AllDecks : DeckListItem()

    data class Deck(val stats: HomeViewModel.DeckStats) : DeckListItem()
}
