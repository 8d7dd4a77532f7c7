/*
 * Collects the flow into a DeckListVisibilityCollector tied to this scope, suspending until
 * collection ends.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** Observe changes to deck list visibility. */
suspend fun CoroutineScope.observeDeckListVisibility(
        flow: Flow<Boolean>,
        fragment: HomeFragment
) {
    flow.collect(DeckListVisibilityCollector(this, fragment))
}
