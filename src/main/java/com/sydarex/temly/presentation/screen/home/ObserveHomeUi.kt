/*
 * Passes each home UI data emission to HomeFragment.bindHomeUi for the given fragment, skipping
 * emissions that arrive once the receiver scope is inactive.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.TalteNoPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.observeHomeUi(
    flow: Flow<TalteNoPresenter.HomeUiData>,
    fragment: HomeFragment,
) {
    flow.collect { uiData ->
        if (!isActive) return@collect
        HomeFragment.bindHomeUi(fragment, uiData)
    }
}
