/*
 * Shows a dialog where the user types a card text size and sends each edit and the OK press to a
 * presenter as TextSizeAction events. The view and listeners are built at once in onCreateDialog,
 * but the presenter and model arrive later from PresenterStatePair.await inside a coroutine. Until
 * then the nullable presenter drops any posted events. Once the pair arrives, bindModel sets the
 * title, fills the input and ties the OK button's enabled state to the model.
 */
package app.ixrirex.textsizedialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.sydarex.temly.presentation.screen.ixrirex.PresenterStatePair
import app.core.presenter.ScopedFragment
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.showSoftInput
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState.TextSizeDialogDestination
import com.sydarex.temly.presentation.screen.ixrirex.textsizedialog.CardTextSizeViewModel
import kotlinx.android.synthetic.main.dialog_card_text_size.view.*
import kotlinx.coroutines.launch

class CardTextSizeDialog : ScopedFragment() {

    private lateinit var contentView: View
    /**
     * Stays null until the awaited pair arrives, so text typed earlier is not posted.
     */
    private var presenter: CardTextSizePresenter? = null

    init {
        // Requested at construction so that onCreateDialog can await the pair later.
        PresenterStatePair.request()
    }

    /**
     * Shows keyboard for text size input
     */
    private fun showKeyboardOnShow(dialog: Dialog) {
        val dialogInput = contentView.findViewById<EditText>(R.id.dialogInput)
        dialogInput.showSoftInput()
    }

    private fun setupListeners() {
        contentView.dialogInput.addTextChangeListener {
            presenter?.postEvent(TextSizeAction.TextEntered(it))
        }

        contentView.cancelButton.setOnClickListener {
            dismiss()
        }

        contentView.okButton.setOnClickListener {
            // Posting before dismiss ensures the confirmation is sent while the dialog is still
            // active.
            presenter?.postEvent(TextSizeAction.ConfirmAction)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        createScope()

        contentView = View.inflate(requireContext(), R.layout.dialog_card_text_size, null)

        setupListeners()

        scope!!.launch {
            val presenterStatePair = PresenterStatePair.await()

            // With no pair, presenter stays null and the model is never bound, so OK only
            // dismisses.
            if (presenterStatePair == null) {

                return@launch
            }

            presenter = presenterStatePair.textSizePresenter

            bindModel(presenterStatePair.textSizeModel, savedInstanceState != null)
        }


        val dialog = createDialog(contentView)

        dialog.setOnShowListener {
            showKeyboardOnShow(dialog)
        }

        return dialog
    }

    /**
     * Binds dialog model
     *
     * @param isRestored whether the dialog is recreated from saved state, keeping the typed text
     */
    private fun bindModel(model: CardTextSizeViewModel, isRestored: Boolean) {
        contentView.dialogTitle.setText(when (model.destination) {
            TextSizeDialogDestination.ForAnswer -> getString(R.string.dialog_title_answer_text_size)
            TextSizeDialogDestination.ForQuestion -> getString(R.string.dialog_title_question_text_size)
            // A null destination closes the dialog; the empty string only satisfies the when
            // expression.
            null -> {
                dismiss()
                ""
            }
        })

        // When recreated from saved state, the input keeps the user's typed text instead of being
        // reset to model.text.
        if (!isRestored) {
            contentView.dialogInput.let {
                it.setText(model.text)
                it.selectAll()
            }
        }

        model.okEnabled.collectFlow(contentView.okButton::setEnabled)
    }
}
