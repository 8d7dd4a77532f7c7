/*
 * Collects play-state flags in the caller's scope through a PlayButtonCollector.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectPlayButton(flow: Flow<Any?>, fragment: PlayerFragment) {
    flow.collect(PlayButtonCollector(this, fragment))
}
