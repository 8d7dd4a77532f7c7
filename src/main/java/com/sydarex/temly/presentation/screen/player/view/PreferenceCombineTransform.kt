/*
 * Derives a pair of nullable locales for a player item. The deck's exercise preference is mapped
 * once and shared. Two maps read from that shared flow, and the item's inverted flag joins them
 * before the pair reaches the collector.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Deck
import app.diff.share
import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.map
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class PreferenceCombineTransform : suspend (FlowCollector<Pair<Locale?, Locale?>>, PlayerItem) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Pair<Locale?, Locale?>>, item: PlayerItem) {
        val preferenceFlow = item.preferenceFlows.observe(Deck::exercisePreference)
        val mappedFlow = preferenceFlow.map(PreferenceLambda())
        // Both derived flows below read from this shared flow.
        val sharedFlow = mappedFlow.share()
        val firstFlow = sharedFlow.map(FirstLambda())
        val secondFlow = sharedFlow.map(SecondLambda())
        val flagFlow = item.getFlow(PlayerItem::isInverted)
        // combine emits nothing until all three flows have emitted once, then calls
        // LocalePairLambda with the latest values whenever any of them changes.
        val combinedFlow = kotlinx.coroutines.flow.combine(firstFlow, secondFlow, flagFlow, LocalePairLambda())
        combinedFlow.collect(collector)
    }
}
