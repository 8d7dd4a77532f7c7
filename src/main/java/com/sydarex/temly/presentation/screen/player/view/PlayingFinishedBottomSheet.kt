/*
 * Shows a transparent bottom sheet with two buttons whose taps become player actions sent to a
 * controller that PlayerScope supplies asynchronously. Construction starts the scope's
 * initialization. onViewCreated wires the buttons and the show listener, then waits for the scope,
 * keeps its playbackController and observes the view model's completion flow. Taps before the
 * scope arrives do nothing. The sheet opens fully expanded and closes itself when the completion
 * flow turns false.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.di.PlayerScope
import app.player.state.PlayerAction
import app.player.state.PlaybackController
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Bottom sheet shown when playback has finished.
 */
internal class PlayingFinishedBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Stays null until the awaited scope supplies its playbackController, so both click handlers
     * skip posting until then.
     */
    private var listener: PlaybackController? = null

    private fun onPlayAgainClicked(view: View) {
        // Posts PlayerAction.Cancel and leaves the sheet open; in the shown code only the
        // completion flow or the user closes it.
        listener?.postEvent(PlayerAction.Cancel)
    }

    private fun onEndClicked(view: View) {
        listener?.postEvent(PlayerAction.Dismiss)
    }

    private fun observeViewModel(viewModel: PlayerViewModel) {
        val isCompleted = viewModel.isCompleted
        // The !! throws if the base class has no scope at this point.
        scope!!.launch {
            isCompleted.collect {
                // Closes the sheet once isCompleted emits false, but only while the collecting
                // coroutine is still active.
                if (isActive && !it) {
                    dismiss()
                }
            }
        }
    }

    private fun setupDialogShowListener() {
        // Expansion waits for the show event, when the dialog's bottom sheet container can be
        // looked up by id.
        dialog?.setOnShowListener { di -> expandBottomSheet(di) }
    }

    private fun expandBottomSheet(di: DialogInterface) {
        // The cast throws ClassCastException for any dialog that is not a BottomSheetDialog.
        val dialog: BottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = dialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // With skipCollapsed, dragging down goes straight to hidden instead of stopping at the
            // collapsed peek height.
            behavior.skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setupButtons() {
        setupDialogShowListener()
        requireView().findViewById<MaterialButton>(R.id.playAgainButton)
            .setOnClickListener { onPlayAgainClicked(it) }
        requireView().findViewById<MaterialButton>(R.id.endButton)
            .setOnClickListener { onEndClicked(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_playing_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        // Runs after setupButtons, so clicks are wired at once. A null scope ends the coroutine
        // and leaves the listener null and the flow unobserved.
        scope!!.launch {
            val scope = PlayerScope.awaitScope() ?: return@launch
            listener = scope.playbackController
            observeViewModel(scope.viewModel)
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTransparentBackground
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    init {
        // Starts the scope's asynchronous initialization at construction, before onViewCreated
        // awaits it.
        PlayerScope.initializeAsync()
    }
}
