/*
 * Bottom sheet that summarises import errors and lets the user either fix them or import anyway.
 * Each choice posts the matching event to the controller and then closes the sheet. The controller
 * and errors provider come from the shared import scope, which is requested when the dialog is
 * constructed and awaited once the view exists. Until that wait finishes, selriVanController stays
 * null, so a button tap only dismisses the sheet. When shown, the sheet is forced fully expanded.
 */
package app.selrivan

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import com.sydarex.temly.presentation.screen.selrivan.SelriVanController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.bottom_sheet_import_errors.*
import kotlinx.coroutines.launch

class ImportErrorsDialog : BaseBottomSheetDialogFragment() {

    private var selriVanController: SelriVanController? = null

    init {
        // Starts scope setup at construction so that onViewCreated only has to await the result.
        SelriVanScope.initializeAsync()
    }

    private fun onFixErrorsClick(view: View) {
        selriVanController?.postEvent(ImportAction.FixErrors)
        dismiss()
    }

    private fun onImportIgnoringErrorsClick(view: View) {
        selriVanController?.postEvent(ImportAction.ImportIgnoringErrors)
        dismiss()
    }

    @SuppressLint("SetTextI18n")
    private fun showErrorMessage(errorsProvider: ImportErrorsProvider) {
        // Example: three files, two of them with errors and five errors in total, give counts 2
        // and 5. Each count both picks the plural form and fills in its placeholder.
        val errorsInfo = errorsProvider.getErrorsInfo()
        val decksMessage = resources.getQuantityString(
            R.plurals.import_error_message_1_part,
            errorsInfo.numberOfDecksContainingErrors,
            errorsInfo.numberOfDecksContainingErrors
        )
        val errorsMessage = resources.getQuantityString(
            R.plurals.import_error_message_2_part,
            errorsInfo.totalNumberOfErrors,
            errorsInfo.totalNumberOfErrors
        )
        messageTextView.text = "$decksMessage $errorsMessage"
    }

    private fun setupShowListener() {
        val dialog = dialog
        dialog?.setOnShowListener {
            expandBottomSheet(it)
        }
    }

    private fun expandBottomSheet(di: DialogInterface) {
        val layout = (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (layout != null) {
            val behavior = BottomSheetBehavior.from(layout)
            // Once the sheet has been expanded, dismissing it by drag skips the collapsed state.
            behavior.skipCollapsed = true
            BottomSheetBehavior.from(layout).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setupButtons() {
        // The show listener has to be set before the dialog appears, and a DialogFragment shows
        // its dialog in onStart, which comes after onViewCreated.
        setupShowListener()
        fixErrorsButton.setOnClickListener { onFixErrorsClick(it) }
        importIgnoringErrorsButton.setOnClickListener { onImportIgnoringErrorsClick(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_import_errors, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        scope!!.launch {
            // A null scope ends the coroutine, which leaves the message empty and the controller
            // unset.
            val importScope = SelriVanScope.awaitScope() ?: return@launch
            selriVanController = importScope.selriVanController
            showErrorMessage(importScope.errorsProvider)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTheme() = R.style.BottomSheetDialogTransparentBackground
}
