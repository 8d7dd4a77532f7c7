/*
 * Module-internal reference to GlobalState.decks, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.cards.GlobalState

internal val decksProperty = GlobalState::decks
