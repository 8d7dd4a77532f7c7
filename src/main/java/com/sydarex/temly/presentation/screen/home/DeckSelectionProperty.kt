/*
 * Module-internal reference to HomeScreenState.deckSelection, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.HomeScreenState

internal val deckSelectionProperty = HomeScreenState::deckSelection
