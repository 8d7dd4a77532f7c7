/*
 * Suspends while collecting speaker results with a SpeakerResultCollector, passing this scope so
 * the collector can check for cancellation.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeSpeakerResult(
    flow: Flow<SpeakerImpl.SpeakResult>,
    fragment: PlayerFragment
) {
    flow.collect(SpeakerResultCollector(this, fragment))
}
