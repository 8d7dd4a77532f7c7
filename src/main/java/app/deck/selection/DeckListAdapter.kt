/*
 * Shows a list of selectable decks in a RecyclerView, with one row per SelectableDeckList. Each
 * row shows a color icon, a name, a size count and, when the deck is selected, a tinted
 * background. Tapping a row passes that deck's id to the callback given to the constructor. The
 * selection changes only when a new list is assigned to decks.
 */
package app.deck.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.core.base.ItemViewHolder

import com.sydarex.temly.R

class DeckListAdapter(
    private val onDeckListButtonClicked: (deckId: Long?) -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Every assignment redraws all rows, because notifyDataSetChanged carries no diff.
     */
    var decks: List<SelectableDeckList> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_deck_list, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val deck = decks[position]
        val itemView = holder.itemView

        val icon = itemView.findViewById<ImageView>(R.id.deckListIcon)
        icon.setImageDrawable(DeckListIcons.getIconForColor(deck.color))

        itemView.findViewById<TextView>(R.id.deckListNameTextView).text =
                deck.name ?: itemView.context.getString(R.string.deck_list_title_all_decks)
        itemView.findViewById<TextView>(R.id.numberOfDecksTextView).text = deck.size.toString()

        // Row views are recycled, so setting the background to null for unselected decks keeps a
        // previous deck's highlight from staying on the row.
        itemView.findViewById<FrameLayout>(R.id.deckListButton).background = if (deck.isSelected)
            DeckListIcons.createSelectedBackground(deck.color, itemView.context) else null

        itemView.findViewById<FrameLayout>(R.id.deckListButton)
                .setOnClickListener { handleDeckClick(deck, it) }
    }

    override fun getItemCount(): Int {
        return decks.size
    }

    private fun handleDeckClick(deck: SelectableDeckList, deckButton: View) {
        onDeckListButtonClicked(deck.id)
    }
}
