/*
 * Shows deck names as bulleted text rows in a RecyclerView. Assigning a new list to affectedDecks
 * refreshes the whole list, and each row's inflated root view is bound as a TextView.
 */
package app.deck.preset.purpose

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import com.sydarex.temly.R

class AffectedDecksAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    var affectedDecks: List<String> = listOf()
        set(value) {
            // Lists are compared by content, so reassigning the same names triggers no full
            // rebind.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_affected_deck_when_preset_is_removed, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount() = affectedDecks.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = affectedDecks[position]
        (viewHolder.itemView as TextView).text = "• $item"
    }
}
