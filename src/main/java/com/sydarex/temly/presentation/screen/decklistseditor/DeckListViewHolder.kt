/*
 * Binds one editable deck list row. The click, remove and Done-key handlers are set once in init
 * and post EditorAction events tagged with deckListId. bind creates a DeckListViewModel on first
 * use and collects its id, name, color and card count into the views. Later binds hand the new
 * item to that same view model instead of starting more collectors.
 */
package com.sydarex.temly.presentation.screen.decklistseditor

import android.graphics.PorterDuff
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R
import com.sydarex.temly.domain.interactor.decklistseditor.EditableDeckList
import deck.editor.ui.DeckListsController
import deck.editor.ui.EditorAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A kept deck list in the editor: its color, name, number of decks and a remove button.
 */
class DeckListViewHolder(
    view: View,
    private val coroutineScope: CoroutineScope,
    private val controller: DeckListsController
) : RecyclerView.ViewHolder(view) {

    private var viewModel: DeckListViewModel? = null
    /**
     * Filled by the deckId collector and 0 until its first value. The listeners read it at click
     * time, so they follow rebinding.
     */
    private var deckListId = 0L

    private val colorButton: ImageButton = view.findViewById(R.id.deckListColorButton)
    private val nameEditText: EditText = view.findViewById(R.id.deckListNameEditText)
    private val deckCountTextView: TextView = view.findViewById(R.id.deckCountTextView)

    init {
        colorButton.setOnClickListener { controller.postEvent(EditorAction.DeckListSelected(deckListId)) }
        view.findViewById<View>(R.id.removeDeckListButton).setOnClickListener {
            controller.postEvent(EditorAction.DeckListDeleted(deckListId))
        }
        nameEditText.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) return@setOnEditorActionListener false
            controller.postEvent(EditorAction.DeckListRenamed(textView.text.toString(), deckListId))
            true
        }
    }

    fun bind(item: EditableDeckList) {
        // A holder that is already bound reuses its view model, so the four collectors start only
        // once per holder.
        viewModel?.let {
            it.setEditableDeckList(item)
            return
        }
        val viewModel = DeckListViewModel(item).also { viewModel = it }
        coroutineScope.launch { viewModel.deckId.collect { deckListId = it } }
        coroutineScope.launch { viewModel.name.collect { nameEditText.setText(it) } }
        coroutineScope.launch {
            viewModel.color.collect { colorButton.setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
        }
        coroutineScope.launch {
            viewModel.cardCount.collect {
                // The count both selects the plural form and fills the formatted number.
                deckCountTextView.text = itemView.resources.getQuantityString(R.plurals.deck_list_deck_count, it, it)
            }
        }
    }
}
