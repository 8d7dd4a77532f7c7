/*
 * Feeds each DeckListTitle from the flow to a DeckListTitleCollector bound to this scope; the call
 * suspends while collection lasts.
 */
package com.sydarex.temly.presentation.screen.home

import app.deck.selection.DeckListTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** Observe deck list title information. */
suspend fun CoroutineScope.observeDeckListTitle(
        flow: Flow<DeckListTitle>,
        fragment: HomeFragment
) {
    flow.collect(DeckListTitleCollector(this, fragment))
}
