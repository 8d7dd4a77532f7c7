/*
 * Suspends while passing every emission of the flow to a SpeakErrorCollector bound to this scope
 * and fragment.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import app.exercise.adapter.TtsSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeSpeakErrors(flow: Flow<TtsSetting?>, fragment: ExampleExerciseFragment) {
    flow.collect(SpeakErrorCollector(this@observeSpeakErrors, fragment))
}
