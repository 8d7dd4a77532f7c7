/*
 * Collects grade values in the caller's scope through a GradeCollector.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectGrade(flow: Flow<Any?>, fragment: PlayerFragment) {
    flow.collect(GradeCollector(this, fragment))
}
