/*
 * Forwards each grade reported by the item's observable card to the calling flow collector.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card
import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<Int>.emitItemGrade(item: PlayerItem) {
    // collect returns only when the grade flow completes or is cancelled.
    return item
        .observableCard()
        .flowOfProperty(Card::grade)
        .collect(this)
}
