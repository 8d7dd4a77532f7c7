/*
 * Collects the flow until it completes, syncing the header rows to each count within the receiver
 * scope.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeHeaderRows(
    fragment: BelteRexFragment,
    model: BelteRexViewModel,
    flow: Flow<Int>
) {
    flow.collect(HeaderRowsCollector(this, fragment, model))
}
