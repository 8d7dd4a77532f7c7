/*
 * Module-internal reference to CardTransferPlan.deckSorting, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.CardTransferPlan

internal val deckSortingProperty = CardTransferPlan::deckSorting
