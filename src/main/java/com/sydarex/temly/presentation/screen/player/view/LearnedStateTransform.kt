package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each learned-state value to the collector unchanged.
 */
class LearnedStateTransform {
    suspend operator fun invoke(collector: FlowCollector<Any?>, item: PlayerItem) {
        val flow = item.stateFlows.observe(IsLearnedProperty)
        // Suspends until the observed flow completes.
        flow.collect(collector)
    }
}
