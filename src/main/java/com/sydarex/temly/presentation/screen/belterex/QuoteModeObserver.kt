/*
 * Suspends while collecting quote mode values into a QuoteModeCollector bound to this scope until
 * collection ends.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import org.apache.commons.csv.QuoteMode

internal suspend fun CoroutineScope.observeQuoteMode(
    observed: Flow<QuoteMode?>,
    fragment: BelteRexFragment
) {
    observed.collect(QuoteModeCollector(this, fragment))
}
