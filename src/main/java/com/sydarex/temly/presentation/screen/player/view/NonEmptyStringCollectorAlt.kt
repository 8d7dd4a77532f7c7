/*
 * Forwards true for each upstream string with at least one character, and false for each empty
 * string.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyStringCollectorAlt(
    private val collector: FlowCollector<Boolean>,
    private val owner: NonEmptyStringFlowAlt
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(value.length > 0)
    }
}
