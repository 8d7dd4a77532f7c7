/*
 * Property reference to SearchState.searchResult, callable as a getter on any search state.
 */
package com.sydarex.temly.presentation.screen.home

import search.CardsSearcher.SearchState

val searchResultProperty = SearchState::searchResult
