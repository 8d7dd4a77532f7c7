/*
 * Collects the has-cards flow into a HasCardsCollector and passes the caller's scope on for its
 * activity check.
 */
package com.sydarex.temly.presentation.screen.exercise

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class HasCardsObserver(private val flow: Flow<Boolean>, private val fragment: ExerciseFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(HasCardsCollector(scope, fragment))
    }
}
