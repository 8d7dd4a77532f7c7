/*
 * Passes each playback state from the flow to PlayerFragment.applyState, and skips any state that
 * arrives after the owning scope stops being active.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.player.state.PlaybackController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class PlayerStateCollector(private val scope: CoroutineScope, private val fragment: PlayerFragment) : FlowCollector<PlaybackController.State> {
    override suspend fun emit(value: PlaybackController.State) {
        // This check stops UI updates from running once the scope has been cancelled.
        if (!scope.isActive) return
        PlayerFragment.applyState(fragment, value)
    }
}
