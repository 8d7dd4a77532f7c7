package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** Observe changes to the deck selection mode. */
suspend fun CoroutineScope.observeSelectionMode(
        flow: Flow<SelectionMode>,
        fragment: HomeFragment
) {
    // Suspends until the flow completes; this scope gates each emission.
    flow.collect(SelectionModeCollector(this, fragment))
}
