package com.sydarex.temly.presentation.screen.exampleexercise

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Observes exercise text flow and updates UI accordingly.
 */
suspend fun CoroutineScope.observeExerciseText(
    flow: Flow<CharSequence>,
    view: TextView
) {
    // Collects in the caller's coroutine, which writes the TextView directly.
    flow.collect(ExerciseTextCollector(this, view))
}
