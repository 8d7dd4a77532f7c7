/*
 * Passes each nullable comment character to a collector that selects the text field or the
 * disabled button.
 */
package com.sydarex.temly.presentation.screen.belterex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CommentCharacterObserver(
    private val flow: Flow<Char?>,
    private val fragment: BelteRexFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(CommentCharacterToggleCollector(scope, fragment))
    }
}
