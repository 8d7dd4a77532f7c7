/*
 * Shows color swatches as image buttons, tinting each with its color and marking the selected one,
 * and passes only the tapped color int to the constructor callback. The caller supplies swatches
 * by assigning items, which rebinds every row.
 */
package deck.editor.ui

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import com.sydarex.temly.R

class ColorChooserAdapter(
        private val onItemClicked: (deckColor: Int) -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Replacing the list always calls notifyDataSetChanged with no diffing, so even assigning an
     * equal list rebinds every row.
     */
    var items: List<SelectableColor> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private fun onColorClicked(selectableColor: SelectableColor, view: View) {
        onItemClicked(selectableColor.color)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val selectableColor = items[position]
        // The root of item_deck_list_color must be an ImageButton, otherwise this cast throws.
        val itemView = viewHolder.itemView as ImageButton
        itemView.isSelected = selectableColor.isSelected
        // SRC_ATOP tints only the button's opaque pixels with the swatch color.
        itemView.setColorFilter(selectableColor.color, PorterDuff.Mode.SRC_ATOP)
        // The listener captures the item bound at this moment, and a later rebind replaces it.
        itemView.setOnClickListener { onColorClicked(selectableColor, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deck_list_color, parent, false)
        return ItemViewHolder(view)
    }
}
