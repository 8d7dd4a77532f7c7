/*
 * Passes each Boolean from the flow to a collector that selects the yes or no skip-header button.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class SkipHeaderRecordObserver(
    private val flow: Flow<Boolean>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(SkipHeaderRecordToggleCollector(scope, fragment))
    }
}
