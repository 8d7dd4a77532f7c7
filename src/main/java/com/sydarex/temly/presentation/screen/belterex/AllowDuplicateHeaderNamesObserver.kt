/*
 * Feeds each Boolean from the flow into a toggle collector that selects one of two buttons on the
 * fragment's view.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class AllowDuplicateHeaderNamesObserver(
    private val flow: Flow<Boolean>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(AllowDuplicateHeaderNamesToggleCollector(scope, fragment))
    }
}
