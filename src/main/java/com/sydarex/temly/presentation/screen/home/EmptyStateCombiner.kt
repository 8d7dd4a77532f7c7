/*
 * True only when metadata has loaded, no search is running and the card list is empty.
 */
package com.sydarex.temly.presentation.screen.home

import app.search.results.SelectableSearchCard

fun combineEmptyState(
    hasLoadedMetadata: Boolean,
    isSearching: Boolean,
    deckState: List<SelectableSearchCard>,
): Boolean = hasLoadedMetadata && !isSearching && deckState.isEmpty()
