/*
 * Shows a dialog for choosing either a card limit or no limit, wiring its views to a presenter and
 * view model obtained asynchronously from CardLimitScope. Scope setup starts when the fragment is
 * constructed. onCreateDialog inflates the layout, binds listeners, then awaits the scope to store
 * the presenter and start rendering. Until then presenter is null, so clicks and text edits are
 * dropped by the safe calls.
 */
package com.sydarex.temly.presentation.screen.cardfilterforexercise.cardlimit

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatButton
import app.core.presenter.ScopedFragment
import app.exercise.cardfilter.limit.CardLimitDialogEvent
import app.exercise.cardfilter.limit.CardLimitPresenter
import app.exercise.cardfilter.limit.CardLimitScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.common.showSoftInput
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class CardLimitDialog : ScopedFragment() {

    /**
     * Null until awaitScope delivers it, so every event post goes through a safe call.
     */
    private var presenter: CardLimitPresenter? = null
    private lateinit var contentView: View

    init {
        // Starts building the scope at construction, so it may already be ready when
        // onCreateDialog awaits it.
        CardLimitScope.initializeAsync()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Runs before the launch below, which dereferences scope with !!.
        super.createScope()
        contentView = View.inflate(requireContext(), R.layout.dialog_card_limit, null)
        // Listeners are bound before the presenter exists; they read presenter only when they
        // fire.
        bindClickListeners()
        scope!!.launch {
            // If awaitScope yields null, nothing is rendered and presenter stays null.
            CardLimitScope.awaitScope()?.let { (presenter, viewModel) ->
                this@CardLimitDialog.presenter = presenter
                renderModel(viewModel)
            }
        }
        return createDialog(contentView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely is true; otherwise it outlives
        // this fragment instance.
        if (isRemovingSafely) {
            CardLimitScope.clear()
        }
    }

    private fun renderModel(model: CardLimitViewModel) {
        // Set once rather than observed; later edits flow back only through TextChanged events.
        contentView.findViewById<EditText>(R.id.limitEditText).setText(model.dialogText)

        // The two rows stay mutually exclusive: the selected row's container is unclickable and
        // the other one is clickable.
        observe(model.noLimit) { noLimit ->
            contentView.findViewById<RadioButton>(R.id.noLimitRadioButton).apply {
                isChecked = noLimit
                makeVisible()
            }
            contentView.findViewById<FrameLayout>(R.id.noLimitButton).apply {
                    isClickable = !noLimit
                }
            contentView.findViewById<RadioButton>(R.id.limitRadioButton).apply {
                    isChecked = !noLimit
                    makeVisible()
                }
            contentView.findViewById<FrameLayout>(R.id.limitButton).apply {
                isClickable = noLimit
            }
            contentView.findViewById<EditText>(R.id.limitEditText).apply {
                isEnabled = !noLimit
                // With no limit the field is disabled and the caret moves to the start; otherwise
                // all text is selected and the keyboard is shown, so typing replaces the value.
                when (noLimit) {
                    // beginning
                    true -> setSelection(0)
                    // select all
                    false -> {
                        selectAll()
                        showSoftInput()
                    }
                }
            }
        }
        observe(model.limit) { limit ->
            contentView.findViewById<RadioButton>(R.id.limitRadioButton).apply {
                // limit skips text that is not a number or is -1, so the label keeps the last
                // valid count.
                text = contentView.resources.getQuantityText(R.plurals.cards, limit)
            }
        }
        observe(model.canConfirm, contentView.findViewById<MaterialButton>(R.id.okButton)::setEnabled)
    }

    private fun bindClickListeners() {
        contentView.findViewById<FrameLayout>(R.id.limitButton)
            .setOnClickListener { onLimitClicked(it) }
        contentView.findViewById<FrameLayout>(R.id.noLimitButton)
            .setOnClickListener { onNoLimitClicked(it) }
        // Each edit posts the new text, which is dropped while presenter is null.
        contentView.findViewById<EditText>(R.id.limitEditText).addTextChangeListener {
            presenter?.postEvent(CardLimitDialogEvent.TextChanged(it))
        }
        contentView.findViewById<AppCompatButton>(R.id.cancelButton)
            .setOnClickListener { onCancelClicked(it) }
        contentView.findViewById<MaterialButton>(R.id.okButton)
            .setOnClickListener { onOkClicked(it) }
    }

    private fun onLimitClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.postEvent(CardLimitDialogEvent.Confirm)
    }

    private fun onNoLimitClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.postEvent(CardLimitDialogEvent.Cancel)
    }

    private fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Closes without posting any event.
        dismiss()
    }

    private fun onOkClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // The Dismiss event is posted before the dialog closes.
        presenter?.postEvent(CardLimitDialogEvent.Dismiss)
        dismiss()
    }

    /**
     * Hands the flow to collectFlow, which calls onEach for each value.
     */
    private fun <T> observe(flow: Flow<T>, onEach: (T) -> Unit) = flow.collectFlow(onEach)
}
