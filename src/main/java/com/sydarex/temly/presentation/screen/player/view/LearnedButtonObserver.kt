/*
 * Suspends while collecting the Boolean flow with a LearnedButtonCollector bound to this scope and
 * the fragment.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.observeLearnedButton(
    flow: Flow<Boolean>,
    fragment: PlayerFragment
    ) {
    flow.collect(LearnedButtonCollector(this, fragment))
}
