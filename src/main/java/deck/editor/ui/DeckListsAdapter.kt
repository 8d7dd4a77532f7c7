/*
 * Lists editable deck lists through ListAdapter, which diffs them by deck list id. Each row's view
 * holder receives the coroutine scope and the controller so the row can act on its own.
 */
package deck.editor.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.sydarex.temly.R
import com.sydarex.temly.domain.interactor.decklistseditor.EditableDeckList
import com.sydarex.temly.presentation.screen.decklistseditor.DeckListViewHolder
import kotlinx.coroutines.CoroutineScope

class DeckListsAdapter(
        private val coroutineScope: CoroutineScope,
        private val controller: DeckListsController
) : ListAdapter<EditableDeckList, DeckListViewHolder>(DeckListDiffCallback()) {

    class DeckListDiffCallback : DiffUtil.ItemCallback<EditableDeckList>() {

        override fun areItemsTheSame(oldItem: EditableDeckList, newItem: EditableDeckList): Boolean =
                oldItem.deckList.id == newItem.deckList.id

        /**
         * Contents always count as equal, so an item whose id is unchanged but whose data changed
         * is not rebound by the diff; only added, removed or moved ids update rows.
         */
        override fun areContentsTheSame(oldItem: EditableDeckList, newItem: EditableDeckList): Boolean = true
    }

    /**
     * Row ids come from the deck list id, which is the same identity the diff callback uses.
     */
    override fun getItemId(position: Int): Long = getItem(position).deckList.id

    override fun onBindViewHolder(viewHolder: DeckListViewHolder, position: Int) {
        val item = getItem(position)
        viewHolder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeckListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_editing_deck_list, parent, false)
        return DeckListViewHolder(view, coroutineScope, controller)
    }
}
