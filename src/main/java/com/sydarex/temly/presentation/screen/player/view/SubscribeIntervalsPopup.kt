/*
 * Mirrors each emitted interval list into the fragment's intervals popup while the scope is
 * active. A null emission hides the list, deactivates the icon and shows the intervals-off text;
 * the adapter is not cleared.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.exercise.adapter.IntervalItem as DisplayInterval
import com.sydarex.temly.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive

internal suspend fun collectIntervalsPopup(
    scope: CoroutineScope,
    flow: Flow<List<DisplayInterval>?>,
    fragment: PlayerFragment
) {
    flow.collect { intervals ->
        if (!scope.isActive) return@collect
        // Emissions that arrive while the popup has no content view are dropped, not queued.
        val contentView: View = fragment.intervalsPopup?.contentView ?: return@collect
        // A null list keeps the adapter's previous items; the adapter must be set whenever the
        // popup has content, or this throws.
        intervals?.let { fragment.intervalsAdapter!!.items = it }
        contentView.findViewById<ImageView>(R.id.intervalsIcon).isActivated = intervals != null
        contentView.findViewById<RecyclerView>(R.id.intervalsRecycler).isVisible = intervals != null
        contentView.findViewById<TextView>(R.id.intervalsAreOffTextView).isVisible = intervals == null
    }
}
