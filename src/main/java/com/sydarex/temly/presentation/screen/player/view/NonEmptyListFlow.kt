/*
 * Presents a list flow as a Boolean flow, wrapping the collector in a new NonEmptyListCollector on
 * every collect call.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyListFlow(
    private val upstream: Flow<List<*>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NonEmptyListCollector(collector, this))
    }
}
