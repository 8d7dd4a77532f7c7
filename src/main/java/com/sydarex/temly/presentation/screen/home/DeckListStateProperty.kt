package com.sydarex.temly.presentation.screen.home

/**
 * Same getter as deckListProperty; both read CardTransferPlan.deckList.
 */
internal val deckListStateProperty = CardTransferPlan::deckList
