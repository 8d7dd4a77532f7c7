/*
 * Module-internal reference to GlobalState.deckLists, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.cards.GlobalState

internal val deckListsProperty = GlobalState::deckLists
