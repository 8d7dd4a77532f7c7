/*
 * Treats each Unit emission as a signal to advance the home pager, finding the pager in the
 * fragment's view on every emission.
 */
package com.sydarex.temly.presentation.screen.home

import androidx.viewpager2.widget.ViewPager2
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.observeHomePager(
    flow: Flow<Unit>,
    fragment: HomeFragment,
) {
    flow.collect { _ ->
        if (!isActive) return@collect
        val homePager = fragment.requireView().findViewById<ViewPager2>(R.id.homePager)
        // Moves from the first page to the second one, animated.
        if (homePager.currentItem == 0 && homePager.l()) {
            homePager.setCurrentItem(1, true)
        }
    }
}
