/*
 * Forwards true for each emitted list with elements and false for an empty one.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.FlowCollector

internal class NotEmptyCollector2(
  private val collector: FlowCollector<Boolean>,
) : FlowCollector<List<*>> {
  override suspend fun emit(value: List<*>) {
    collector.emit(value.isNotEmpty())
  }
}
