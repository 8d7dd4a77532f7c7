/*
 * Adapts a downstream collector of card ids, so each emitted list of card entries is forwarded as
 * their ids in the same order.
 */
package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.ui.deck.selection.CardItems
import kotlinx.coroutines.flow.FlowCollector

internal class CardIdsCollector(
  private val collector: FlowCollector<List<Long>>,
) : FlowCollector<List<CardItems.Entry>> {
  override suspend fun emit(value: List<CardItems.Entry>) {
    collector.emit(value.map { it.id })
  }
}
