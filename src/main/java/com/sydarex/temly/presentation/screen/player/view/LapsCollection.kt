/*
 * Collects lap messages in the caller's scope through a LapsCollector.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectLaps(flow: Flow<Any?>, fragment: PlayerFragment) {
    flow.collect(LapsCollector(this, fragment))
}
