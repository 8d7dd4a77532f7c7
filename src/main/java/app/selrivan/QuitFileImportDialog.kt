/*
 * Shows a bottom sheet asking whether to quit the file import. Yes posts ImportAction.Finish to
 * the controller and then dismisses, while No only dismisses. The controller arrives
 * asynchronously from SelriVanScope after the view is created, so a Yes tap before then just
 * closes the sheet. Views are looked up through a cache that onDestroyView empties, and the show
 * listener opens the sheet fully expanded.
 */
package app.selrivan

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import com.sydarex.temly.presentation.screen.selrivan.SelriVanController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class QuitFileImportDialog : BaseBottomSheetDialogFragment() {
    init {
        SelriVanScope.initializeAsync()
    }
    /**
     * Null until the coroutine in onViewCreated assigns it.
     */
    private var cardsController: SelriVanController? = null

    override fun getTheme(): Int = R.style.BottomSheetDialogTransparentBackground

    private fun installShowListener() {
        dialog?.setOnShowListener { expandSheet(it) }
    }

    private fun expandSheet(di: DialogInterface) {
        val sheet = (di as BottomSheetDialog)
            .findViewById<FrameLayout>(com.sydarex.temly.R.id.design_bottom_sheet)
            ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        // With skipCollapsed set, dragging down hides the sheet instead of stopping at the
        // collapsed height.
        behavior.skipCollapsed = true
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun bindButtons() {
        installShowListener()
        (findCachedView(R.id.yesButton) as MaterialButton).setOnClickListener { onYesClicked() }
        (findCachedView(R.id.noButton) as AppCompatButton).setOnClickListener { onNoClicked() }
    }

    private fun onYesClicked() {
        cardsController?.postEvent(ImportAction.Finish)
        dismiss()
    }

    private fun onNoClicked() {
        dismiss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.bottom_sheet_quit_file_import, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindButtons()
        // Picks up the controller once the import scope is available
        scope!!.launch {
            // If awaitScope yields null, the controller stays null and Yes posts nothing.
            val selriVanActivityScope = SelriVanScope.awaitScope() ?: return@launch
            this@QuitFileImportDialog.cardsController = selriVanActivityScope.selriVanController
        }
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun findCachedView(res: Int): View? {
        // Only hits are stored, so a missing id is searched again on every call, and null comes
        // back once the view is gone.
        var cached = viewCache[res]
        if (cached == null) {
            cached = view?.findViewById<View>(res) ?: return null
            viewCache[res] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied after the view is destroyed so a recreated view never gets views from the old
        // hierarchy.
        clearViews()
    }
}
