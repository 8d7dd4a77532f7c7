/*
 * Module-internal reference to CardTransferPlan.deckList, the same property as deckListProperty.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.CardTransferPlan

internal val deckListStateProperty = CardTransferPlan::deckList
