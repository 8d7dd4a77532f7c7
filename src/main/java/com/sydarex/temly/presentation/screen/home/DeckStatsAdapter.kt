/*
 * Shows the home deck rows, each with its name and a learned-of-total line. Clicks and long clicks
 * are reported with the deck's id to the callbacks given at construction, which default to doing
 * nothing.
 */
package com.sydarex.temly.presentation.screen.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ItemViewHolder
import com.sydarex.temly.R

/**
 * The deck rows of the home screen: the deck name and how many of its cards are learned.
 */
class DeckStatsAdapter(
    private val onDeckClicked: (Long) -> Unit = {},
    private val onDeckLongClicked: (Long) -> Unit = {},
) : RecyclerView.Adapter<ItemViewHolder>() {

    var decks: List<HomeViewModel.DeckStats> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row; there is no diffing.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deck, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val deck = decks[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.deckNameTextView).text = deck.deckName
        itemView.findViewById<TextView>(R.id.deckProgressTextView).text =
            itemView.context.getString(R.string.home_deck_learned_of_total, deck.learned, deck.total)
        itemView.setOnClickListener { onDeckClicked(deck.deckId) }
        // Returning true consumes the long click.
        itemView.setOnLongClickListener { onDeckLongClicked(deck.deckId); true }
    }

    override fun getItemCount(): Int = decks.size
}
