/*
 * Applies a new SelectionMode to the fragment, then runs a fixed series of refreshes: a search
 * reset, a deck list reload, and selection, toolbar, bottom bar and add-cards updates.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class SelectionModeCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<SelectionMode> {
    override suspend fun emit(value: SelectionMode) {
        if (scope.isActive) {
            // The mode is set before the refresh calls below, which all run after it.
            fragment.setSelectionMode(value)
            fragment.resetSearch()
            fragment.refreshDeckList()
            fragment.updateSelectionUi()
            fragment.updateToolbar()
            fragment.updateBottomBar()
            fragment.updateAddCardsState()
        }
    }
}
