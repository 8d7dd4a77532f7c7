/*
 * Collects the flow into a ProgressBarVisibilityCollector bound to this scope, suspending until
 * collection ends.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeProgressBarVisibility(
        flow: Flow<Boolean>,
        fragment: HomeFragment,
) {
    flow.collect(ProgressBarVisibilityCollector(this, fragment))
}
