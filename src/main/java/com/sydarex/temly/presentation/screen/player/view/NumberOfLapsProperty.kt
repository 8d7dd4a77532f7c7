/*
 * Holds a property reference to numberOfLapsInPlayer on GlobalState.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.GlobalState

val NumberOfLapsProperty = GlobalState::numberOfLapsInPlayer
