/*
 * Module-internal reference to CardTransferPlan.deckList, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.CardTransferPlan

internal val deckListProperty = CardTransferPlan::deckList
