/*
 * Adapts a Flow of Int into a Flow of IntervalItem lists. Each collect collects the upstream flow
 * through a new IntervalItemCollector, which reads this object's items to build every emitted
 * list.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.GradeRecord
import app.diff.ReadOnlyList
import app.exercise.adapter.IntervalItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntervalItemFlow(
    val flow: Flow<Int>,
    val items: ReadOnlyList<GradeRecord>?
) : Flow<List<IntervalItem>?> {
    override suspend fun collect(collector: FlowCollector<List<IntervalItem>?>) =
        flow.collect(IntervalItemCollector(collector, this))
}
