/*
 * Collects a boolean flow in the caller's scope through a FinishedStateCollector.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectFinishedState(flow: Flow<Any?>, fragment: PlayerFragment) {
    flow.collect(FinishedStateCollector(this, fragment))
}
