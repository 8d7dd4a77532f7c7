/*
 * Collects the flow until it completes, and the receiver scope gates each UI update.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeAutoFlush(
    fragment: BelteRexFragment,
    flow: Flow<Boolean>
) {
    flow.collect(AutoFlushCollector(this, fragment))
}
