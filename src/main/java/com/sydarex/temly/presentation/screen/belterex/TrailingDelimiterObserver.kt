/*
 * Suspends while feeding trailing delimiter flags into a TrailingDelimiterCollector bound to the
 * calling scope.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeTrailingDelimiter(
    observed: Flow<Boolean>,
    fragment: BelteRexFragment
) {
    observed.collect(TrailingDelimiterCollector(this, fragment))
}
