/*
 * Pushes each emitted card list into the player's ViewPager2 adapter, then moves the pager to the
 * view model's current position and hides the loading spinner. Emissions that arrive after the
 * collecting scope is cancelled are ignored.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import android.widget.ProgressBar
import androidx.viewpager2.widget.ViewPager2
import com.sydarex.temly.domain.schedule.player.PlayerItem
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class CardsCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment,
    private val viewModel: PlayerViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Returning early once the scope is cancelled keeps the fragment's view from being looked
        // up after teardown.
        if (!scope.isActive) return
        @Suppress("UNCHECKED_CAST")
        val cards = value as List<PlayerItem>
        val viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.playerViewPager)
        val adapter = viewPager.adapter as PlayingCardAdapter
        adapter.updateCards(cards)
        // Only update position if it differs from the current one
        if (viewPager.currentItem != viewModel.currentPosition) {
            // Passing false jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(viewModel.currentPosition, false)
        }
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }
}
