/*
 * Streams whether the card behind a player item is learned, observing Card::isLearned through the
 * item's state flows and forwarding each value.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card
import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.FlowCollector

class LearnedStateTransform : suspend (FlowCollector<Boolean>, PlayerItem) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Boolean>, item: PlayerItem) {
        val flow = item.stateFlows.observe(Card::isLearned)
        flow.collect(collector)
    }
}
