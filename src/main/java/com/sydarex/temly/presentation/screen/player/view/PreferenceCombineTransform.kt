package com.sydarex.temly.presentation.screen.player.view

import app.core.cards.domain.diff.share
import com.sydarex.temly.domain.schedule.player.PlayerItem
import e.b.z3.m2
import kotlinx.coroutines.flow.FlowCollector

class PreferenceCombineTransform {
    suspend operator fun invoke(collector: FlowCollector<Any?>, item: PlayerItem) {
        val preferenceFlow = item.preferenceFlows.observe(ExercisePreferenceProperty)
        val mappedFlow = m2(preferenceFlow, PreferenceLambda())
        // Both derived flows below read from this shared flow.
        val sharedFlow = mappedFlow.share()
        val firstFlow = m2(sharedFlow, FirstLambda())
        val secondFlow = m2(sharedFlow, SecondLambda())
        val flagFlow = item.getFlow(ExerciseFlagProperty)
        // Nothing reaches the collector until all three flows have emitted once. After that, any
        // new value re-runs LocalePairLambda with the latest values of the others.
        val combinedFlow = kotlinx.coroutines.flow.combine(firstFlow, secondFlow, flagFlow, LocalePairLambda())
        combinedFlow.collect(collector)
    }
}
