/*
 * Collects the nullable string flow into a new NullStringCollector, suspending until the flow ends
 * or the caller is cancelled.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class NullStringObserver(
    private val flow: Flow<String?>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(NullStringCollector(scope, fragment))
    }
}
