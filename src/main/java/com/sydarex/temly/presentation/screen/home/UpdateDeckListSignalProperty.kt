package com.sydarex.temly.presentation.screen.home

/**
 * Property reference reading updateDeckListSignal from a given HomeScreenState.
 */
internal val updateDeckListSignalProperty = HomeScreenState::updateDeckListSignal
