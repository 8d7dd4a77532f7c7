/*
 * Presents a string flow as a Boolean flow, wrapping the collector in a new
 * NonEmptyStringCollector on every collect call.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyStringFlow(
    private val upstream: Flow<String>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NonEmptyStringCollector(collector, this))
    }
}
