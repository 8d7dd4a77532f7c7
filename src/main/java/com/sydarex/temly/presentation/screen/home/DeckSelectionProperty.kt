package com.sydarex.temly.presentation.screen.home

/**
 * Reads the same HomeScreenState.deckSelection as deckSelectionStateProperty does.
 */
internal val deckSelectionProperty = HomeScreenState::deckSelection
