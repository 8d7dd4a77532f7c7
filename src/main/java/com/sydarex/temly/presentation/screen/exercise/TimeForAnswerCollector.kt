/*
 * Forwards each value observed from an ExercisePreference's TimeForAnswerProperty to the
 * downstream collector.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.domain.entity.ExercisePreference
import kotlinx.coroutines.flow.FlowCollector

class TimeForAnswerCollector {

    suspend fun collect(downstream: FlowCollector<Int>, upstream: ExercisePreference) {
        // The cast is unchecked, so the property must actually hold Int values.
        @Suppress("UNCHECKED_CAST")
        upstream.observe(TimeForAnswerProperty as kotlin.reflect.KProperty1<ExercisePreference, Int>).collect(downstream)
    }
}
