package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card
import app.exercise.adapter.IntervalItem
import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<List<IntervalItem>?>.emitDeckGrade(item: PlayerItem) {
    // intervals is null when the deck's settings have no interval scheme; IntervalItemFlow receives
    // that null as is.
    IntervalItemFlow(
        flow = item
            .observableCard()
            .flowOfProperty(Card::grade),
        items = item
            .deck
            .settings
            .intervalScheme
            ?.intervals
    )
        .collect(this)
}
