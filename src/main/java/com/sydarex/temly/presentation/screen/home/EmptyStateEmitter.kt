/*
 * Emits one Unit into the flow only when not searching and empty. Otherwise it emits nothing.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Unit>.emitEmptyState(
    isSearching: Boolean,
    isEmpty: Boolean,
) {
    if (!isSearching && isEmpty) emit(Unit)
}
