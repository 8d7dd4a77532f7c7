/*
 * Forwards every Unit emission to the fragment's onTrigger, ignoring emissions received after the
 * collecting scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class TriggerCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        if (!scope.isActive) return

        fragment.onTrigger()
    }
}
