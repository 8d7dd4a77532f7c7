/*
 * Reflects a nullable list of interval items in the intervals popup. A non-null list is pushed
 * into the fragment's adapter and shown in the recycler, while null hides the recycler and shows
 * the intervals-are-off text instead.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.exercise.adapter.IntervalItem
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

internal class IntervalsPopupCollector(
  private val scope: CoroutineScope,
  private val fragment: ExerciseFragment,
) : FlowCollector<List<IntervalItem>?> {
  override suspend fun emit(value: List<IntervalItem>?) {
    if (!scope.isActive) {
      return
    }
    val contentView = fragment.intervalsPopupWindow?.contentView ?: return
    value?.let {
      // intervalsAdapter must be set whenever the popup exists, or this throws; a null emission
      // keeps the adapter's previous items.
      fragment.intervalsAdapter!!.items = it
    }
    contentView.findViewById<ImageView>(R.id.intervalsIcon)
      .isActivated = value != null
    contentView.findViewById<RecyclerView>(R.id.intervalsRecycler)
      .visibility = if (value != null) View.VISIBLE else View.GONE
    contentView.findViewById<TextView>(R.id.intervalsAreOffTextView)
      .visibility = if (value != null) View.GONE else View.VISIBLE
  }
}
