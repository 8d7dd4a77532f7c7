package com.sydarex.temly.presentation.screen.home.deckoptions

import app.diff.share
import app.cards.GlobalState
import app.deck.selection.HomeScreenState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class DeckOptionsViewModel(
    homeScreenState: HomeScreenState,
    globalState: GlobalState,
) {
    // Deck lists that contain the deck whose options menu is open
    private val filteredDecks = combine(
        globalState.observe(GlobalState::deckLists),
        homeScreenState.observe(HomeScreenState::deckForDeckOptionMenu)
    ) { lists, deckForMenu ->
        deckForMenu?.let { deck -> lists.filter { it.deckIds.contains(deck.id) } }.orEmpty()
    }.share()

    /**
     * The colour of each list containing the deck, in the same order and count as deckNames, since
     * both map the same filtered lists.
     */
    val deckListColors = filteredDecks.map { decks -> decks.map { it.color } }
    /**
     * Null while no deck's menu is open.
     */
    val deckName = homeScreenState.observe(HomeScreenState::deckForDeckOptionMenu).map { it?.name }
    /**
     * Emits false while no deck's menu is open.
     */
    val deckSelected = homeScreenState.observe(HomeScreenState::deckForDeckOptionMenu).map { it?.isPinned ?: false }
    val deckNames = filteredDecks.map { decks -> decks.map { it.name } }

}
