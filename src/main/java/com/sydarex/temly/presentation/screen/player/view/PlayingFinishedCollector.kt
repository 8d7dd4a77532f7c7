/*
 * Shows the playing-finished bottom sheet when true arrives and no sheet with that tag is attached
 * to the fragment's child manager yet; false values do nothing.
 */
package com.sydarex.temly.presentation.screen.player.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class PlayingFinishedCollector(private val scope: CoroutineScope, private val fragment: PlayerFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!scope.isActive) return
        // Show the bottom sheet only once, even if the flow emits repeatedly
        if (value && fragment.childFragmentManager
                .findFragmentByTag("TAG_PLAYING_FINISHED_BOTTOM_SHEET") == null) {
            // This tag must match the lookup above, or the duplicate check will miss the sheet
            // that is already shown.
            PlayingFinishedBottomSheet().show(fragment.childFragmentManager, "TAG_PLAYING_FINISHED_BOTTOM_SHEET")
        }
    }
}
