/*
 * Shows a title view's divider only while the watched recycler can still scroll up, checking again
 * on every scroll callback.
 */
package com.sydarex.temly.presentation.screen.changegrade

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R

class DividerScrollListener(private val titleView: View) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val canScrollUp = recyclerView.canScrollVertically(-1)
        val divider = titleView.findViewById<View>(R.id.divider)
        // Writes only on a mismatch; for example, a visible divider with canScrollUp true is left
        // untouched.
        if ((divider.visibility == View.VISIBLE) != canScrollUp) {
            titleView.findViewById<View>(R.id.divider).visibility = if (canScrollUp) View.VISIBLE else View.GONE
        }
    }
}
