/*
 * Shows the deck list in a RecyclerView, with row 0 inflated as the export/search toolbar and
 * every other row as a card overview. Rows arrive as CardListItem lists, and DiffCallback matches
 * them by card id, so a selection change rebinds an existing row instead of replacing it. Every
 * click becomes a SoldaTroEvent posted to the view model, which decides whether to open, select or
 * navigate.
 */
package app.deck.editor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.core.base.ItemViewHolder
import app.deck.editor.SoldaTroEvent.CardClicked
import app.deck.editor.SoldaTroEvent.CardLongClicked
import app.deck.editor.SoldaTroEvent.ExportClicked
import app.deck.editor.SoldaTroEvent.SearchClicked

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.showTooltip
import com.sydarex.temly.presentation.common.tintBackground

class DeckContentAdapter(private val controller: SoldaTroViewModel) :
    ListAdapter<CardListItem, ItemViewHolder>(DiffCallback()) {

    init {
        // RecyclerView waits to restore saved scroll state until this adapter has items, so a
        // saved position is not applied to an empty list before the first rows arrive.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        // The header row is wired once in onCreateViewHolder, so it needs nothing here. Any other
        // item must be a SelectableCard, the only other subtype.
        if (item == CardListItem.Header) return
        val selectableCard = item as CardListItem.SelectableCard
        val card = selectableCard.card
        // Position 0 holds the toolbar row
        if (position == 0) return
        val view = viewHolder.itemView
        view.findViewById<TextView>(R.id.questionTextView).apply {
            text = card.question
            isEnabled = !card.isLearned
        }
        view.findViewById<TextView>(R.id.answerTextView).apply {
            text = card.answer
            isEnabled = !card.isLearned
        }
        view.findViewById<TextView>(R.id.gradeIcon).apply {
            tintBackground(gradeColor(card.grade))
            text = card.grade.toString()
        }
        view.findViewById<ImageView>(R.id.checkIcon).apply {
            visibility = if (selectableCard.isSelected) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.cardView).apply {
            this.isSelected = selectableCard.isSelected
            // Listeners are reset on each bind and capture this card's id, so a recycled view
            // reports the card it now shows.
            setOnClickListener {
                controller.postEvent(CardClicked(card.id))
            }
            setOnLongClickListener {
                controller.postEvent(CardLongClicked(card.id))
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)

        // Only the toolbar layout has the export and search buttons. Card rows are wired in
        // onBindViewHolder instead.
        if (viewType == R.layout.toolbar_deck_content) {
            view.findViewById<LinearLayout>(R.id.exportButton).apply {
                setOnClickListener { controller.postEvent(ExportClicked) }
                showTooltip()
            }
            view.findViewById<LinearLayout>(R.id.searchButton).apply {
                setOnClickListener { controller.postEvent(SearchClicked) }
                showTooltip()
            }
        }
        return ItemViewHolder(view)
    }

    /**
     * The view type is the layout resource itself, which onCreateViewHolder inflates directly.
     * Position 0 matches the header that CardListFlow puts first.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) R.layout.toolbar_deck_content else R.layout.item_card_overview
    }

    class DiffCallback : DiffUtil.ItemCallback<CardListItem>() {

        /**
         * Header is a singleton object, so it always matches itself here; a card row matches the
         * row of the same card.
         */
        override fun areItemsTheSame(
            oldItem: CardListItem,
            newItem: CardListItem
        ) = oldItem === newItem ||
                (oldItem is CardListItem.SelectableCard && newItem is CardListItem.SelectableCard
                        && oldItem.card.id == newItem.card.id)

        /**
         * Uses data-class equality, so a row counts as changed when its card differs by equality
         * or its selection flag flips.
         */
        override fun areContentsTheSame(
            oldItem: CardListItem,
            newItem: CardListItem
        ) = oldItem == newItem
    }
}
