/*
 * Routes deck selection states into a DeckStateCollector bound to this scope, suspending for as
 * long as collection runs.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.DeckSelectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeDeckState(
        flow: Flow<DeckSelectionState>,
        fragment: HomeFragment
) {
    flow.collect(DeckStateCollector(this, fragment))
}
