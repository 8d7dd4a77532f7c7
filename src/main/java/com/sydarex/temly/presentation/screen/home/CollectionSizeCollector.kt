/*
 * Forwards only the size of each emitted collection, so an empty collection emits 0.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.FlowCollector

internal class CollectionSizeCollector(
  private val collector: FlowCollector<Int>,
) : FlowCollector<Collection<*>> {
  override suspend fun emit(value: Collection<*>) {
    collector.emit(value.size)
  }
}
