/*
 * Exposes a flow of card entry lists as a flow of id lists; each collect call collects the source
 * again through a new CardIdsCollector.
 */
package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.ui.deck.selection.CardItems
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CardIdsFlow(
  private val source: Flow<List<CardItems.Entry>>,
) : Flow<List<Long>> {
  override suspend fun collect(collector: FlowCollector<List<Long>>) {
    source.collect(CardIdsCollector(collector))
  }
}
