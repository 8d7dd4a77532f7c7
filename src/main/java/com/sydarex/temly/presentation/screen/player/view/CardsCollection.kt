/*
 * Collects a flow of card lists in the caller's scope, passing each emission to a CardsCollector.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectCards(
    flow: Flow<Any?>,
    fragment: PlayerFragment,
    viewModel: PlayerViewModel
) {
    flow.collect(CardsCollector(this, fragment, viewModel))
}
