/*
 * Writes each emitted character sequence into the one TextView given at construction, ignoring
 * emissions once the scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class ExerciseTextCollector(
    private val scope: CoroutineScope,
    private val view: TextView
) : FlowCollector<CharSequence> {
    override suspend fun emit(value: CharSequence) {
        if (scope.isActive) {
            view.text = value
        }
    }
}
