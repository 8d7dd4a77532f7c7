/*
 * Passes each quit-listener state from the flow to the fragment's handleState. States that arrive
 * once the collecting scope is no longer active are skipped.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.QuitListenerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class QuitStateCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<QuitListenerHolder.State> {
    override suspend fun emit(value: QuitListenerHolder.State) {
        if (scope.isActive) fragment.handleState(
            value
        )
    }
}
