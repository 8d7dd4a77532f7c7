/*
 * A dialog for a deck's new name, built on a RenameDeckScope that must already exist when the
 * dialog is created. Each edit and the OK tap go to the scope's presenter, and the view model's
 * name check result is shown as the field's error. A coroutine scope on the main thread runs that
 * collection and is cancelled in onDestroy.
 */
package com.sydarex.temly.presentation.screen.renamedeck

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import app.ui.renamedeck.RenameDeckEvent
import app.ui.renamedeck.RenameDeckScope
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.NameCheckResult
import com.sydarex.temly.presentation.common.createDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The deck name dialog: the typed name goes to the mediator, which acts on it when OK is pressed;
 * the name field shows why a name is not accepted.
 */
class RenameDeckDialog : DialogFragment() {

    /**
     * Main.immediate runs the collection at once when already on the main thread.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val diScope = RenameDeckScope.requireScope()
        val contentView = View.inflate(requireContext(), R.layout.dialog_rename_deck, null)
        val deckNameEditText = contentView.findViewById<EditText>(R.id.deckNameEditText)
        // Set before the listener is attached, so restoring the typed name is not posted as a
        // change.
        deckNameEditText.setText(diScope.viewModel.typedDeckName)
        deckNameEditText.doAfterTextChanged { diScope.presenter.postEvent(RenameDeckEvent.TextChanged(it.toString())) }
        contentView.findViewById<View>(R.id.okButton).setOnClickListener {
            diScope.presenter.postEvent(RenameDeckEvent.Submit)
        }
        uiScope.launch {
            diScope.viewModel.nameCheckFlow.collect { result ->
                deckNameEditText.error = when (result) {
                    // Ok clears the error; each other result sets its own message.
                    NameCheckResult.Ok -> null
                    NameCheckResult.Empty -> getString(R.string.error_message_empty_name)
                    NameCheckResult.Occupied -> getString(R.string.error_message_occupied_name)
                }
            }
        }
        return createDialog(contentView)
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }
}
