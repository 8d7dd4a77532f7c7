/*
 * Suspends while collecting speaking statuses with a SpeakingStatusCollector, which updates the
 * speak button on every emission.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeSpeakingStatus(
    flow: Flow<SpeakingStatus>,
    fragment: PlayerFragment
    ) {
    flow.collect(SpeakingStatusCollector(this, fragment))
}
