/*
 * Module-internal reference to HomeScreenState.updateDeckListSignal, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.HomeScreenState

internal val updateDeckListSignalProperty = HomeScreenState::updateDeckListSignal
