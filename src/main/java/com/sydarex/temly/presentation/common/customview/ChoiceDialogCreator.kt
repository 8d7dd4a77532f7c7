/*
 * Builds an AlertDialog whose custom title and content come from layouts. The caller fills the
 * title TextView, receives the list adapter to submit items into, and is handed each clicked item.
 * The title's close button dismisses the dialog. Rows are compound buttons bound from each Item's
 * text and selection, and they are diffed by text.
 */
package com.sydarex.temly.presentation.common.customview

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R

/**
 * A dialog with a title and a list of choices; a click on a choice goes to choiceClickedHandler.
 */
object ChoiceDialogCreator {

    interface Item {
        val text: String
        val isSelected: Boolean
    }

    /**
     * Each form names the row layout to inflate. That layout must contain a CompoundButton with
     * the id choiceButton, which onBindViewHolder looks up.
     */
    enum class ItemForm(val layoutId: Int) {
        AsRadioButton(R.layout.item_choice_radio_button)
    }

    class ItemAdapter(
        private val itemForm: ItemForm,
        private val onItemClicked: (Item) -> Unit,
    ) : ListAdapter<Item, ItemAdapter.ViewHolder>(ItemDiff) {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(itemForm.layoutId, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            val button = holder.itemView.findViewById<CompoundButton>(R.id.choiceButton)
            button.text = item.text
            button.isChecked = item.isSelected
            /**
             * The listener is replaced on every bind, so it always delivers the item now at this
             * row.
             */
            button.setOnClickListener { onItemClicked(item) }
        }
    }

    private object ItemDiff : DiffUtil.ItemCallback<Item>() {
        /**
         * Text serves as identity, so the differ treats two items with the same text as one row.
         * Content equality uses the Item's own equals.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem.text == newItem.text
        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
    }

    fun create(
        context: Context,
        itemForm: ItemForm,
        titleViewSetter: (TextView) -> Unit,
        choiceClickedHandler: (Item) -> Unit,
        itemAdapterSetter: (ItemAdapter) -> Unit,
    ): Dialog {
        val titleView = View.inflate(context, R.layout.dialog_title, null)
        titleViewSetter(titleView.findViewById(R.id.dialogTitle))
        val contentView = View.inflate(context, R.layout.dialog_choice, null)
        val adapter = ItemAdapter(itemForm, choiceClickedHandler)
        contentView.findViewById<RecyclerView>(R.id.choiceRecyclerView).adapter = adapter
        // The adapter is handed out only after it is attached to the RecyclerView, so items the
        // caller submits go straight to the list.
        itemAdapterSetter(adapter)
        val dialog = AlertDialog.Builder(context)
            .setCustomTitle(titleView)
            .setView(contentView)
            .create()
        // The close listener is set after create because it must refer to the built dialog.
        titleView.findViewById<ImageButton>(R.id.closeButton).setOnClickListener { dialog.dismiss() }
        return dialog
    }
}
