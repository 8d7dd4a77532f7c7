/*
 * Lists charsets in a RecyclerView. Each row shows the charset's display name and takes its
 * selected state from its item. Tapping a row passes that row's charset to the callback given to
 * the constructor. The list is replaced as a whole through items.
 */
package app.selrivan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.selrivan.state.errors.charsetDisplayName
import app.core.base.ItemViewHolder
import com.sydarex.temly.R
import kotlinx.android.synthetic.main.item_charset.view.*
import java.nio.charset.Charset

class CharsetAdapter(private val onItemClicked: (Charset) -> Unit) :
    RecyclerView.Adapter<ItemViewHolder>() {

    private fun handleItemClick(charsetItem: CharsetItem, view: View) {
        onItemClicked(charsetItem.charset)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val charsetItem = items[position]
        val itemView = holder.itemView
        itemView.charsetTextView.text = charsetItem.charset.charsetDisplayName
        itemView.isSelected = charsetItem.isSelected

        // The listener captures the item from this bind, so a tap reports the charset most
        // recently bound to the row.
        itemView.setOnClickListener { handleItemClick(charsetItem, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_charset, parent, false)
        return ItemViewHolder(view)
    }

    var items: List<CharsetItem> = listOf()
        set(value) {
            // List equality compares CharsetItem values element by element, so assigning an equal
            // list skips the full refresh.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }
}
