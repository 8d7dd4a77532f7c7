/*
 * Presents a string flow as a Boolean flow, collecting upstream through a new
 * NonEmptyStringCollectorAlt on every collect call.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyStringFlowAlt(
    private val upstream: Flow<String>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NonEmptyStringCollectorAlt(collector, (this)))
    }
}
