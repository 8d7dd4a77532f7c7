package com.sydarex.temly.presentation.screen.home

/**
 * Reads the same CardTransferPlan.deckList as deckListStateProperty does.
 */
internal val deckListProperty = CardTransferPlan::deckList
