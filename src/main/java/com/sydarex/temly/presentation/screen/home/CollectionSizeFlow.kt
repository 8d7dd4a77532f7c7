/*
 * Turns a flow of collections into a flow of their sizes by collecting the source through
 * CollectionSizeCollector on every collect call.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectionSizeFlow(
  private val source: Flow<Collection<*>>,
) : Flow<Int> {
  override suspend fun collect(collector: FlowCollector<Int>) {
    source.collect(CollectionSizeCollector(collector))
  }
}
