/*
 * Forwards each Boolean from the flow to a collector that selects the yes or no surrounding-spaces
 * button.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class IgnoreSurroundingSpacesObserver(
    private val flow: Flow<Boolean>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(IgnoreSurroundingSpacesToggleCollector(scope, fragment))
    }
}
