/*
 * Shows a bottom sheet that asks whether to save or quit the editor, and forwards the choice to
 * the editor store. Constructing the dialog starts RalreTecScope initialization. onViewCreated
 * binds both buttons and registers the show listener, then starts a coroutine that waits for the
 * scope and fills in store. Until that coroutine sets store, button clicks go through safe calls
 * and post nothing. When shown, the sheet opens fully expanded.
 */
package app.ralretec.scope

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch

class QuitRalreTecDialog : BaseBottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.BottomSheetDialogTransparentBackground

    /**
     * Stays null until the coroutine in onViewCreated resolves the scope, and stays null for good
     * if awaitScope returns null.
     */
    private var store: EditorStore? = null

    init {
        // This runs at construction, before any view exists, so the scope may already be ready by
        // the time onViewCreated waits for it.
        RalreTecScope.initializeAsync()
    }

    private fun setupOnShowListener() {
        dialog?.setOnShowListener { di -> expandBottomSheet(di) }
    }

    // Opens the sheet fully expanded and skips the collapsed state.
    private fun expandBottomSheet(di: DialogInterface) {
        val bottomSheet = (di as BottomSheetDialog).findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(
        R.layout.bottom_sheet_quit_cards_editor,
        container,
        false,
    )

    private fun bindButtons() {
        setupOnShowListener()
        requireView().findViewById<AppCompatButton>(
            R.id.saveButton,
        ).setOnClickListener(::onSaveClicked)

        requireView().findViewById<AppCompatButton>(
            R.id.quitWithoutSavingButton,
        ).setOnClickListener(::onQuitClicked)
    }

    private fun onSaveClicked(view: View) {
        // Posts Refresh and then closes the sheet. If store is still null, the event is lost but
        // the sheet still closes.
        store?.postEvent(RalreTecAction.Refresh)
        dismiss()
    }

    private fun onQuitClicked(view: View) {
        // Posts Retry but does not dismiss, so the sheet stays open. Nothing is sent while store
        // is null.
        store?.postEvent(RalreTecAction.Retry)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindButtons()

        // The store becomes available once the editor scope has been created.
        scope!!.launch {
            val ralreTecScope = RalreTecScope.awaitScope() ?: return@launch
            store = ralreTecScope.editorStore
        }
    }

}
