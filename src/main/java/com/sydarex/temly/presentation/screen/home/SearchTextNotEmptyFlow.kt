package com.sydarex.temly.presentation.screen.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each search text to whether it is non-empty.
class SearchTextNotEmptyFlow(val source: Flow<String>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect collects source again; results are not shared between collectors.
        this.source.collect(SearchTextNotEmptyCollector(collector, this))
    }
}
