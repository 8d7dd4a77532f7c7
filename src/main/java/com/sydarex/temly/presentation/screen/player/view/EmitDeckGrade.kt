package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.FlowCollector

private suspend inline fun FlowCollector<Any?>.emitDeckGrade(item: PlayerItem) {
    // intervals is null when the card's settings have no schedule; gradeWithIntervals receives
    // that null as is.
    gradeWithIntervals(
        flowOfGradeValue = item
            .observableCard()
            .flowOfProperty(GradeValueProperty),
        intervals = item
            .card()
            .settings()
            .schedule()
            ?.intervals()
    )
        .collect(this)
}
