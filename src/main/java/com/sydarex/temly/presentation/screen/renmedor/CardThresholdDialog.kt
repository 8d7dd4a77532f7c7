/*
 * Shows a dialog with a number input for a cards threshold, wired to a RenmeDor presenter and view
 * model that arrive asynchronously. Construction starts RenmeDorScope initialization.
 * onCreateDialog inflates the layout and attaches listeners at once, then launches a coroutine
 * that awaits the scope, stores its presenter and binds the view model. Until that coroutine
 * finishes, listener is null, so text edits and OK presses in that window post nothing. Each edit
 * posts an Error message carrying the text, and OK posts Loading before dismissing.
 */
package com.sydarex.temly.presentation.screen.renmedor

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.core.presenter.ScopedFragment
import app.renmedor.RenmeDorMessage
import app.renmedor.RenmeDorScope
import app.renmedor.RenmeDorPresenter
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.showSoftInput
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class CardThresholdDialog : ScopedFragment() {

    init {
        RenmeDorScope.initializeAsync()
    }

    private var listener: RenmeDorPresenter? = null

    private fun bindState(
        state: RenmeDorViewModel,
        isFirstBinding: Boolean,
    ) {
        contentView.findViewById<TextView>(R.id.dialogDescriptionTextView).apply {
            setText(
                when (state.purpose ?: return dismiss()) {
                    CardsThresholdDialogState.Purpose.ToChangeCardNumberLimitation ->
                        R.string.description_cards_threshold_dialog_to_change_card_number_limitation

                    CardsThresholdDialogState.Purpose.ToChangeCardNumberThresholdForShowingFilter ->
                        R.string.description_cards_threshold_dialog_to_change_card_number_threshold_for_showing_filter
                },
            )
        }

        // Only on a fresh creation is the stored text put in and fully selected, so typing
        // replaces it; after recreation the input is left as it is.
        if (isFirstBinding) {
            contentView.findViewById<EditText>(R.id.dialogInput).apply {
                setText(state.text)
                selectAll()
            }
        }

        state.thresholdValid
            .collectFlow(contentView.findViewById<MaterialButton>(R.id.okButton)::setEnabled)
    }

    private fun bindListeners() {
        contentView.findViewById<EditText>(R.id.dialogInput).addTextChangeListener { v ->
            listener?.postEvent(RenmeDorMessage.Error(v))
        }

        contentView.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener {
            listener?.postEvent(RenmeDorMessage.Loading)
            dismiss()
        }
    }

    private lateinit var contentView: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run before the launch below, which dereferences scope with !!.
        super.createScope()

        contentView = View.inflate(requireContext(), R.layout.dialog_cards_threshold_for_showing_filter, null)

        bindListeners()

        scope!!.launch {
            // A null scope ends the coroutine, so listener stays null and the view is never bound.
            val scope = RenmeDorScope.awaitScope() ?: return@launch

            listener = scope.presenter

            bindState(scope.viewModel, savedInstanceState == null)
        }

        return createDialog(contentView).apply {
            setOnShowListener {
                contentView.findViewById<EditText>(R.id.dialogInput).showSoftInput()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
