/*
 * Shows a dialog for choosing between infinite laps and a specific lap count, backed by a view
 * model and event handler from LapsDialogScope. Building the dialog creates its view and wires the
 * click and text listeners. It then awaits the scope to get the listener and view model, and binds
 * three flows to the radio buttons, the text field and the OK button. Events raised before the
 * scope resolves are dropped. The scope is cleared on final destruction.
 */
package com.sydarex.temly.presentation.screen.player.view.laps

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatButton
import app.core.presenter.ScopedFragment
import app.laps.dialog.LapsDialogEvent
import app.laps.dialog.LapsDialogScope
import app.laps.dialog.LapsListener
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.common.showSoftInput
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

internal class LapsInPlayerDialog : ScopedFragment() {

    /**
     * Null until LapsDialogScope resolves; every post goes through a safe call, so early input is
     * discarded.
     */
    private var listener: LapsListener? = null
    /**
     * Only bindViewState reads this, and it runs only after the coroutine has assigned it.
     */
    private lateinit var viewModel: LapsInPlayerViewModel
    private lateinit var rootView: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Called before the launch below, which dereferences scope with !!.
        super.createScope()
        // Inflated without a parent, so every later findViewById searches only this dialog
        // content.
        rootView = View.inflate(context, R.layout.dialog_laps_in_player, null)
        setupClickListeners()
        scope!!.launch {
            val scope = LapsDialogScope.awaitScope()
                ?: return@launch
            listener = scope.eventHandler
            viewModel = scope.viewModel
            bindViewState()
        }
        return createDialog(rootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears LapsDialogScope only when isRemovingSafely holds, and otherwise leaves it in
        // place.
        if (isRemovingSafely) {
            LapsDialogScope.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onOkClicked(view: View) {
        // Posts Reset before dismissing; the event reaches the handler only if the scope has
        // already resolved.
        listener?.postEvent(LapsDialogEvent.Reset)
        dismiss()
    }

    private fun onSpecificLapsClicked(view: View) {
        listener?.postEvent(LapsDialogEvent.Dismiss)
    }

    private fun onInfinitelyClicked(view: View) {
        listener?.postEvent(LapsDialogEvent.Cancel)
    }

    private fun bindViewState() {
        // Sets the field's text once from numberOfLapsInput; the flows below change its state and
        // selection but never its text.
        rootView.findViewById<EditText>(R.id.lapsEditText).setText(
            viewModel.numberOfLapsInput
        )
        // Each emission checks the two radio buttons opposite to each other and makes only the
        // unchecked row clickable. For example, infinite = true checks infinitelyRadioButton,
        // makes infinitelyButton unclickable, makes specificNumberOfLapsButton clickable and
        // disables the text field.
        viewModel.infinitelyFlow.collectFlow { infinite ->
            rootView.findViewById<RadioButton>(R.id.infinitelyRadioButton).also {
                it.isChecked = infinite
                it.makeVisible()
            }
            rootView.findViewById<FrameLayout>(R.id.infinitelyButton).isClickable = !infinite
            rootView.findViewById<RadioButton>(R.id.specificNumberOfLapsRadioButton).also {
                it.isChecked = !infinite
                it.makeVisible()
            }
            rootView.findViewById<FrameLayout>(R.id.specificNumberOfLapsButton).isClickable =
                infinite
            rootView.findViewById<EditText>(R.id.lapsEditText).also { editText ->
                editText.isEnabled = !infinite
                // Infinite mode moves the cursor to the start. Specific mode selects the whole
                // count and opens the keyboard, so typing replaces it.
                if (infinite) {
                    editText.setSelection(0)
                } else {
                    editText.selectAll()
                    editText.showSoftInput()
                }
            }
        }
        // getQuantityText picks the plural form from lapsCount, for example the "one" form for 1
        // and "other" for 5 in English.
        viewModel.lapsCountFlow.collectFlow { lapsCount ->
            rootView.findViewById<RadioButton>(R.id.specificNumberOfLapsRadioButton).text =
                rootView.resources.getQuantityText(
                    R.plurals.radiobutton_specific_number_of_laps,
                    lapsCount
            )
        }
        rootView.findViewById<MaterialButton>(R.id.okButton).also { button ->
            viewModel.isValidFlow.collectFlow {
                button.isEnabled = it
            }
        }
    }

    private fun setupClickListeners() {
        rootView.findViewById<FrameLayout>(R.id.specificNumberOfLapsButton)
            .setOnClickListener { onSpecificLapsClicked(it) }
        rootView.findViewById<FrameLayout>(R.id.infinitelyButton)
            .setOnClickListener { onInfinitelyClicked(it) }
        // Each text change posts ConfirmLaps with the new text; edits made before the scope
        // resolves are not sent.
        rootView.findViewById<EditText>(R.id.lapsEditText).addTextChangeListener {
            listener?.postEvent(LapsDialogEvent.ConfirmLaps(it))
        }
        rootView.findViewById<AppCompatButton>(R.id.cancelButton)
            .setOnClickListener { onCancelClicked(it) }
        rootView.findViewById<MaterialButton>(R.id.okButton)
            .setOnClickListener { onOkClicked(it) }
    }

    init {
        // Starts the scope's asynchronous initialization at construction, before onCreateDialog
        // awaits it.
        LapsDialogScope.initializeAsync()
    }
}
