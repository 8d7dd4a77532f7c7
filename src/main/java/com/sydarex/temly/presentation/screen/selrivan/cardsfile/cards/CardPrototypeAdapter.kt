/*
 * Shows a file's parsed card prototypes as rows of question, answer and a checkbox. ListAdapter
 * diffs each submitted list with DiffCallback. The adapter never changes a selection itself. A
 * click only reports the card's id, and the checkbox changes once a new list with the new
 * isSelected is submitted.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.cards.importer.CardPrototype
import app.core.base.ItemViewHolder
import com.sydarex.temly.R

/**
 * The parsed cards of a file with their selection; a click on a row reports the card's id.
 */
class CardPrototypeAdapter(
    private val onItemClicked: (cardId: Long) -> Unit
) : ListAdapter<CardPrototype, ItemViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_prototype, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val cardPrototype = getItem(position)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.questionTextView).text = cardPrototype.question
        itemView.findViewById<TextView>(R.id.answerTextView).text = cardPrototype.answer
        itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = cardPrototype.isSelected
        // The listener is set again on each bind, so a recycled row reports the id of the card it
        // now shows.
        itemView.setOnClickListener { onItemClicked(cardPrototype.id) }
    }

    /**
     * Rows match by id, and a row is rebound when its prototype is no longer equal to the old one,
     * for example after its isSelected changes.
     */
    object DiffCallback : DiffUtil.ItemCallback<CardPrototype>() {
        override fun areItemsTheSame(oldItem: CardPrototype, newItem: CardPrototype) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: CardPrototype, newItem: CardPrototype) =
            oldItem == newItem
    }
}
