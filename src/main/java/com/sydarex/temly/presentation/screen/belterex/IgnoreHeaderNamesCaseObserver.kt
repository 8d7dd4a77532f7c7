/*
 * Sends each Boolean from the flow to a collector that selects the yes or no header-case button.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class IgnoreHeaderNamesCaseObserver(
    private val flow: Flow<Boolean>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(IgnoreHeaderNamesCaseToggleCollector(scope, fragment))
    }
}
