/*
 * Suspends while collecting playback states, and passes the receiver scope on so the collector can
 * check for cancellation before each update.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.player.state.PlaybackController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observePlayerState(
    flow: Flow<PlaybackController.State>,
    fragment: PlayerFragment
    ) {
    flow.collect(PlayerStateCollector(this, fragment))
}
