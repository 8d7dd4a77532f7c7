package com.sydarex.temly.presentation.screen.home

/**
 * Reads the same HomeScreenState.deckSelection as deckSelectionProperty does.
 */
internal val deckSelectionStateProperty = HomeScreenState::deckSelection
