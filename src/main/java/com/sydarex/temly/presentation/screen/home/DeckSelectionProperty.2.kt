/*
 * Property reference to HomeScreenState.deckSelection, callable as a getter on any state.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.HomeScreenState

val deckSelectionProperty = HomeScreenState::deckSelection
