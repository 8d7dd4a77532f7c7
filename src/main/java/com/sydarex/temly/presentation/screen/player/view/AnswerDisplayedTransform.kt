/*
 * Turns a player item into its answer-displayed flag stream, passing every value from the item's
 * flow straight to the given collector.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.FlowCollector

class AnswerDisplayedTransform : suspend (FlowCollector<Boolean>, PlayerItem) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Boolean>, item: PlayerItem) {
        val flow = item.getFlow(PlayerItem::isAnswerDisplayed)
        flow.collect(collector)
    }
}
