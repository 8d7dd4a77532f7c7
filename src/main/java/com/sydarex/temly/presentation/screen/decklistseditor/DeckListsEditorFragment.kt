/*
 * Wires the deck lists editor to its DeckListsEditorScope once the scope is ready. Existing lists
 * go to a DeckListsAdapter whose rows post through the same controller. A name field, a color
 * button and a create button describe the new deck list, a horizontal color chooser posts color
 * choices, and Save posts the final event. Each user action becomes an EditorAction on the scope's
 * controller, while the view models' flows and the controller's commands drive what is shown,
 * including the name error.
 */
package com.sydarex.temly.presentation.screen.decklistseditor

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.NameCheckResult
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import deck.editor.ui.ColorChooserAdapter
import deck.editor.ui.DeckListsAdapter
import deck.editor.ui.DeckListsController
import deck.editor.ui.DeckListsEditorScope
import deck.editor.ui.EditorAction
import kotlinx.coroutines.launch

/**
 * Deck lists editor: creates, renames, recolors and removes deck lists; Save applies the edits.
 */
class DeckListsEditorFragment : BaseFragment() {
    init {
        DeckListsEditorScope.initializeAsync()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_deck_lists_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is bound until the scope is ready. A null scope leaves the screen with no
        // handlers.
        scope!!.launch {
            val diScope = DeckListsEditorScope.awaitScope() ?: return@launch
            bind(diScope)
        }
    }

    private fun bind(diScope: DeckListsEditorScope) {
        val view = requireView()
        val controller = diScope.scopeComponent
        // Rows run their collectors in the fragment's coroutine scope and post to the same
        // controller as this screen.
        val deckListsAdapter = DeckListsAdapter(scope!!, controller)
        view.findViewById<RecyclerView>(R.id.deckListsRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = deckListsAdapter
        }
        diScope.deckListsViewModel.deckListsFlow.observe { deckListsAdapter.submitList(it) }

        val nameEditText = view.findViewById<EditText>(R.id.newDeckListNameEditText)
        val colorButton = view.findViewById<ImageButton>(R.id.newDeckListColorButton)
        val nameErrorTextView = view.findViewById<TextView>(R.id.nameErrorTextView)
        // Id of the deck list that the new-name row stands for, taken from firstDeckIdFlow. The
        // color button reads it when clicked.
        var newDeckListId = 0L
        diScope.deckListsViewModel.firstDeckIdFlow.observe {
            // A created deck list is replaced by a new, unnamed one.
            newDeckListId = it
            if (nameEditText.text.isNotEmpty()) nameEditText.setText("")
        }
        diScope.deckListsViewModel.colorFlow.observe { colorButton.setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
        nameEditText.addTextChangeListener {
            // Any edit hides a shown name error before posting the new name, so the error lasts
            // only until the user types again.
            nameErrorTextView.visibility = View.GONE
            controller.postEvent(EditorAction.NameInput(it))
        }
        // Selects the new deck list by its id from firstDeckIdFlow, the same way a row's color
        // button selects its own list.
        colorButton.setOnClickListener { controller.postEvent(EditorAction.DeckListSelected(newDeckListId)) }
        view.findViewById<View>(R.id.createButton).setOnClickListener { controller.postEvent(EditorAction.Create) }
        view.findViewById<View>(R.id.saveButton).setOnClickListener { controller.postEvent(EditorAction.Save) }

        val colorChooserAdapter = ColorChooserAdapter { controller.postEvent(EditorAction.ColorSelected(it)) }
        view.findViewById<RecyclerView>(R.id.colorChooserRecycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = colorChooserAdapter
        }
        diScope.colorChooserViewModel.colorOptions.observe { colorChooserAdapter.items = it }

        // NameRejected is the only command handled here. An Empty result shows the empty-name
        // message, and any other result shows the occupied-name message.
        controller.commands.observe { command ->
            when (command) {
                is DeckListsController.Command.NameRejected -> {
                    nameErrorTextView.setText(
                        if (command.result == NameCheckResult.Empty) R.string.deck_list_name_empty
                        else R.string.deck_list_name_occupied
                    )
                    nameErrorTextView.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds.
        if (isRemovingSafely) {
            DeckListsEditorScope.clear()
        }
    }
}
