/*
 * Forwards each DeckSelectionState from a flow to the fragment's applyDeckState, dropping values
 * that arrive once the collecting scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.DeckSelectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class DeckStateCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<DeckSelectionState> {
    override suspend fun emit(value: DeckSelectionState) {
        if (scope.isActive) {
            fragment.applyDeckState(value)
        }
    }
}
