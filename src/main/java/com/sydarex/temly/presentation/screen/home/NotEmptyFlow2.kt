/*
 * Maps a list flow to a flow of non-empty flags by wrapping each downstream collector in
 * NotEmptyCollector2.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotEmptyFlow2(
  private val source: Flow<List<*>>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect(NotEmptyCollector2(collector))
  }
}
