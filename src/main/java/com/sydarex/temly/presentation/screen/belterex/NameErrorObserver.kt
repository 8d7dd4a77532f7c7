/*
 * Collects name check results into a NameErrorCollector bound to this scope, suspending until
 * collection ends.
 */
package com.sydarex.temly.presentation.screen.belterex

import com.sydarex.temly.domain.entity.NameCheckResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.observeName(observed: Flow<NameCheckResult>, fragment: BelteRexFragment) {
    observed.collect(NameErrorCollector(this, fragment))
}
