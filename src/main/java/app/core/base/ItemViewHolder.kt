package app.core.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * View holder for an item
 */
class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
