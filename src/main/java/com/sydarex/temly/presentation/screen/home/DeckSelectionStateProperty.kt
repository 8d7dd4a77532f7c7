/*
 * Module-internal reference to HomeScreenState.deckSelection, the same property as
 * deckSelectionProperty.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.HomeScreenState

internal val deckSelectionStateProperty = HomeScreenState::deckSelection
