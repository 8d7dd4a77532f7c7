/*
 * Collects the quit-state flow into a QuitStateCollector bound to the given scope. The call
 * suspends for as long as the flow keeps emitting.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.QuitListenerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class QuitStateObserver(
    private val flow: Flow<QuitListenerHolder.State>,
    private val fragment: ExerciseFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(QuitStateCollector(scope, fragment))
    }
}
