package com.sydarex.temly.presentation.screen.home

/**
 * Property reference; invoking it with a CardTransferPlan returns deckSorting.
 */
internal val deckSortingProperty = CardTransferPlan::deckSorting
