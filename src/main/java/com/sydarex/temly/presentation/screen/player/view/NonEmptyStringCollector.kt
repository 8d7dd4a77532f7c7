/*
 * Emits true downstream for each upstream string of nonzero length, and false for an empty string.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyStringCollector(
    private val collector: FlowCollector<Boolean>,
    private val owner: NonEmptyStringFlow
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(value.length > 0)
    }
}
