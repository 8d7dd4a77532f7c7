/*
 * Switches the home screen between the deck list and search layouts from a Boolean. True hides the
 * deck list title and the add-cards container and shows the search tabs; false does the reverse.
 * The fragment then updates search visibility and add-cards state, in that order.
 */
package com.sydarex.temly.presentation.screen.home

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import com.sydarex.temly.R
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/** Collector that toggles visibility of the deck list and search tabs. */
class DeckListVisibilityCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val titleView = fragment.requireView().findViewById<TextView>(R.id.deckListTitleTextView)
            titleView.visibility = if (value) View.GONE else View.VISIBLE

            val addCardsContainer = fragment.requireView().findViewById<FragmentContainerView>(R.id.addCardsFragment)
            addCardsContainer.visibility = if (value) View.GONE else View.VISIBLE

            val tabs = fragment.requireView().findViewById<TabLayout>(R.id.searchTabLayout)
            tabs.visibility = if (value) View.VISIBLE else View.GONE

            // Runs after all three views are set, so the fragment reacts to the finished layout.
            fragment.updateSearchVisibility(value)
            fragment.updateAddCardsState()
        }
    }
}
