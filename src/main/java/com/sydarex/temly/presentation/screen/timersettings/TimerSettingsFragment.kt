/*
 * Binds the motivational timer layout to TimerSettingsScope. Taps, the keyboard's done action and
 * text edits go to the presenter as TimerSettingsEvent. The view model supplies the tip, the
 * enabled state and the initial input. Presenter commands show an input error, ask whether to
 * save, or close the screen. System back is routed through the presenter too, so leaving can be
 * confirmed first. The example exercise in the bottom sheet hears the sheet's state and slide only
 * between onResume and onPause.
 */
package com.sydarex.temly.presentation.screen.timersettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import c.d.a.f.b.timersettings.TimerSettingsEvent
import c.d.a.f.b.timersettings.TimerSettingsPresenter
import c.d.a.f.b.timersettings.TimerSettingsPresenter.TimerSettingsAction
import c.d.a.f.b.timersettings.TimerSettingsScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.observeBottomSheetState
import com.sydarex.temly.presentation.screen.exampleexercise.ExampleExerciseFragment
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip
import kotlinx.coroutines.launch

/**
 * The motivational timer settings: the timer on or off and the time for an answer in seconds, with
 * the example exercise in a bottom sheet.
 */
class TimerSettingsFragment : BaseFragment() {
    init {
        TimerSettingsScope.initializeAsync()
    }

    /**
     * Null until the scope is ready; every handler posts through ?., so input made before then is
     * ignored.
     */
    private var presenter: TimerSettingsPresenter? = null

    /**
     * Passes each state change and slide offset of the bottom sheet straight to the example
     * exercise fragment.
     */
    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            exampleFragment().onSheetStateChanged(newState)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            exampleFragment().onSheetSlide(slideOffset)
        }
    }

    /**
     * Looks the child up by tag on every call; the non-null cast needs a child under that tag
     * whenever the sheet reports.
     */
    private fun exampleFragment() =
        childFragmentManager.findFragmentByTag("ExampleExerciseFragment") as ExampleExerciseFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_timer_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle and enabled from the start, this replaces default back
        // handling, so back only posts BackPressed and the presenter decides what follows.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter?.postEvent(TimerSettingsEvent.BackPressed)
            }
        })
        view.findViewById<View>(R.id.backButton).setOnClickListener { presenter?.postEvent(TimerSettingsEvent.BackPressed) }
        view.findViewById<View>(R.id.helpButton).setOnClickListener { presenter?.postEvent(TimerSettingsEvent.HelpClicked) }
        view.findViewById<View>(R.id.doneButton).setOnClickListener { presenter?.postEvent(TimerSettingsEvent.DoneClicked) }
        val timerSwitch = view.findViewById<CompoundButton>(R.id.timerSwitch)
        timerSwitch.setOnClickListener { presenter?.postEvent(TimerSettingsEvent.TimerToggled) }
        val timeEditText = view.findViewById<EditText>(R.id.timeEditText)
        // Returns true, consuming the action, only for IME_ACTION_DONE, which then posts
        // DoneClicked like the done button; any other action returns false and gets default
        // handling.
        timeEditText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) presenter?.postEvent(TimerSettingsEvent.DoneClicked) }
        }
        scope!!.launch {
            val diScope = TimerSettingsScope.awaitScope() ?: return@launch
            presenter = diScope.presenter
            val viewModel = diScope.viewModel
            // The stored input is set before the change listener is added, so filling the field
            // posts no TimeChanged.
            timeEditText.setText(viewModel.timeInput)
            timeEditText.addTextChangeListener { presenter?.postEvent(TimerSettingsEvent.TimeChanged(it)) }
            viewModel.tip.observe { view.showTip(it) { presenter?.postEvent(TimerSettingsEvent.TipDismissed) } }
            // The switch and the time field follow the same value, so the field is editable only
            // while the timer is on.
            viewModel.isTimerEnabled.observe {
                timerSwitch.isChecked = it
                timeEditText.isEnabled = it
            }
            diScope.presenter.commands.observe(::onCommand)
        }
    }

    private fun onCommand(command: TimerSettingsAction) {
        when (command) {
            // The invalid-time message is shown as the time field's error, found again from the
            // current view.
            TimerSettingsAction.ShowInvalidTime ->
                requireView().findViewById<EditText>(R.id.timeEditText).error = getString(R.string.motivational_timer_invalid_time)
            // Save posts SaveClicked and discard posts CancelClicked; closing the dialog any other
            // way posts nothing.
            TimerSettingsAction.ConfirmDiscard -> AlertDialog.Builder(requireContext())
                .setMessage(R.string.motivational_timer_save_changes)
                .setPositiveButton(R.string.motivational_timer_save) { _, _ -> presenter?.postEvent(TimerSettingsEvent.SaveClicked) }
                .setNegativeButton(R.string.motivational_timer_discard) { _, _ -> presenter?.postEvent(TimerSettingsEvent.CancelClicked) }
                .show()
            // Here the fragment only pops the back stack and saves nothing itself.
            TimerSettingsAction.CloseAndSave -> findNavController().popBackStack()
        }
    }

    /**
     * The callback is attached on each resume and removed on each pause, so it is registered at
     * most once and never reaches the example while paused.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<View>(R.id.exampleFragmentContainerView).observeBottomSheetState(sheetCallback)
    }

    override fun onPause() {
        super.onPause()
        BottomSheetBehavior.from(requireView().findViewById<View>(R.id.exampleFragmentContainerView)).removeBottomSheetCallback(sheetCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cleared only when isRemovingSafely holds.
        if (isRemovingSafely) TimerSettingsScope.clear()
    }
}
