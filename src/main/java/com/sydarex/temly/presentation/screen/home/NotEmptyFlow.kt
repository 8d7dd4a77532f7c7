/*
 * Maps a list flow to a flow of non-empty flags by wrapping each downstream collector in
 * NotEmptyCollector.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotEmptyFlow(
  private val source: Flow<List<*>>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect(NotEmptyCollector(collector))
  }
}
