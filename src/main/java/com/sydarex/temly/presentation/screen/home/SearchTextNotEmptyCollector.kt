/*
 * Receives each search text from SearchTextNotEmptyFlow and passes the downstream collector true
 * when the text is non-empty.
 */
package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.FlowCollector

class SearchTextNotEmptyCollector(
    val collector: FlowCollector<Boolean>,
    val outer: SearchTextNotEmptyFlow
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        this.collector.emit(value.isNotEmpty())
    }
}
