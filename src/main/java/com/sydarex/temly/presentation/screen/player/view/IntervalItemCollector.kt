/*
 * Turns each emitted Int into a list of IntervalItems built from the owning IntervalItemFlow's
 * grade records and passes it on to the downstream collector.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.exercise.adapter.IntervalItem
import kotlinx.coroutines.flow.FlowCollector

class IntervalItemCollector(
    val collector: FlowCollector<List<IntervalItem>?>,
    val item: IntervalItemFlow
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        collector.emit(item.items?.map {
            // Only records whose grade equals the emitted value are flagged; for value 3 and
            // grades 1, 3, 5, just the middle item is true. Null items emit null.
            IntervalItem(it.grade, it.value, value == it.grade)
        })
    }
}
