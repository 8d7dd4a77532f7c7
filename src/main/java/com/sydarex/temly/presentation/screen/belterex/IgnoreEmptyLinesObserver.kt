/*
 * Passes each Boolean from the flow to a collector that selects the yes or no empty-lines button.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class IgnoreEmptyLinesObserver(
    private val flow: Flow<Boolean>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(IgnoreEmptyLinesToggleCollector(scope, fragment))
    }
}
