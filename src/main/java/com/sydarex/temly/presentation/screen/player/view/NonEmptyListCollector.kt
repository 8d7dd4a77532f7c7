/*
 * Emits true downstream for each upstream list that has elements, and false for each empty list.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyListCollector(
    private val collector: FlowCollector<Boolean>,
    private val owner: NonEmptyListFlow
) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        collector.emit(!value.isEmpty())
    }
}
