/*
 * Shows a bottom sheet with a save button and a quit-without-saving button. Each button runs an
 * optional callback from the caller and then dismisses the sheet. Callers set the callbacks
 * through the setters. onViewCreated wires the buttons and registers a show listener that opens
 * the sheet expanded. The callbacks are held only in plain fields, so a button whose callback was
 * never set just dismisses.
 */
package app.ui.quitsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import com.sydarex.temly.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class QuitWithoutSavingSheet : BottomSheetDialogFragment() {

    private var onSaveClick: (() -> Unit)? = null
    private var onQuitClick: (() -> Unit)? = null

    /**
     * This uses the fragment's dialog, which already exists by onViewCreated. If the dialog is
     * null, no listener is set and the sheet is not forced open.
     */
    private fun setupShowListener () {
        dialog?.setOnShowListener {
            expandBottomSheet(it)
        }
    }

    // Opens the sheet fully expanded and skips the collapsed state
    private fun expandBottomSheet(dialog: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog. The sheet
        // container is looked up by its Material id and may be absent.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheetInternal =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        bottomSheetInternal?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.skipCollapsed = true
            val bottomSheetBehavior = BottomSheetBehavior.from(it)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setupButtons() {
        setupShowListener()
        // The callback runs first, then dismiss; a null callback still dismisses.
        requireView().findViewById<AppCompatButton>(R.id.saveButton).setOnClickListener {
            onSaveClick?.invoke()
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(R.id.quitWithoutSavingButton).setOnClickListener {
            onQuitClick?.invoke()
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_quit_without_saving, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTransparentBackground
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns whatever callback was last set, or null.
     */
    fun getOnQuitAction(): (() -> Unit)? {
        return onQuitClick
    }

    fun getOnSaveAction(): (() -> Unit)? {
        return onSaveClick
    }

    fun setOnSaveAction (onClick: (() -> Unit)?) {
        onSaveClick = onClick
    }

    fun setOnQuitAction (onClick: (() -> Unit)?) {
        onQuitClick = onClick
    }
}
