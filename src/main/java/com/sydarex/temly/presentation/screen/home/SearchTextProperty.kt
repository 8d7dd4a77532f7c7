/*
 * Module-internal reference to HomeScreenState.searchText, usable as a getter function.
 */
package com.sydarex.temly.presentation.screen.home

internal val searchTextProperty = HomeScreenState::searchText
