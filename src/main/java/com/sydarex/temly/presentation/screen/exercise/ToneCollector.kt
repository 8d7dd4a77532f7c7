/*
 * Plays a short tone on the fragment's tone generator each time the Unit flow emits, unless the
 * collecting scope is no longer active.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class ToneCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        if (!scope.isActive) return

        // Tone type 44, played for 400 ms
        fragment.toneGenerator.startTone(44, 400)
    }
}
