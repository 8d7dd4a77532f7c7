/*
 * Shows a dialog where the user picks a "last tested" filter: either a fixed point (zero time or
 * now) or a number plus a time unit. onCreateDialog creates the fragment scope, inflates the
 * layout and wires the view listeners. It then waits in a coroutine for FilterDialogScope to
 * supply the presenter and view model before calling renderState. User input goes out as
 * IntervalFilterState events through the presenter, and state comes back through view-model flows
 * that set the radio buttons, inputs and OK button. The scroll listener is attached in onResume
 * and detached in onPause.
 */
package com.sydarex.temly.presentation.screen.lasttested

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible

import app.core.presenter.ScopedFragment

import c.d.a.f.b.intervalfilter.FilterDialogScope
import c.d.a.f.b.intervalfilter.IntervalFilterState.ClearedState
import c.d.a.f.b.intervalfilter.IntervalFilterState.IntervalUnitState
import c.d.a.f.b.intervalfilter.IntervalFilterState.IntervalValueState
import c.d.a.f.b.intervalfilter.IntervalFilterState.UnselectedState
import c.d.a.f.b.intervalfilter.IntervalFilterState.UnspecifiedState
import c.d.a.f.b.intervalfilter.FilterDialogPresenter as IntervalFilterStore
import c.d.a.f.b.intervalfilter.IntervalViewModel

import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.makeVisible
import com.sydarex.temly.presentation.common.showSoftInput
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval.IntervalUnit
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.launch

class LastTestedFilterDialog : ScopedFragment() {

    /**
     * Scope creation starts when the fragment is constructed, before onCreateDialog waits for it
     * with awaitScope.
     */
    init {
        FilterDialogScope.Factory.initializeAsync()
    }

    private lateinit var rootView: View

    /**
     * Only read in renderState, which runs after this is assigned in the coroutine.
     */
    private lateinit var viewModel: IntervalViewModel

    /**
     * Stays null until the awaited scope supplies the presenter, so events posted before then are
     * dropped by the safe calls.
     */
    private var listener: IntervalFilterStore? = null

    private fun renderState() {
        val vm = viewModel

        // The title, radio text and inputs are set once from the current snapshot; only the two
        // collected flows below keep updating.
        rootView.findViewById<TextView>(R.id.dialogTitle).setText(
            if (vm.isZeroTimeSelected) R.string.title_dialog_last_tested_from
            else R.string.title_dialog_last_tested_to
        )
        rootView.findViewById<RadioButton>(R.id.zeroTimeRadioButton).text =
            getString(if (vm.isZeroTimeSelected) R.string.zero_time else R.string.now)

        rootView.findViewById<EditText>(R.id.valueEditText).setText(vm.intervalValue)

        // The picker works with positions in IntervalUnit.values(), so a unit at index 2 shows
        // picker value 2.
        rootView.findViewById<NumberPicker>(R.id.unitPicker).value =
            IntervalUnit.values().indexOf(vm.intervalUnit)

        // The two radio buttons are kept exclusive by hand, and only the frame of the option not
        // chosen is clickable.
        vm.zeroTimeSelected.collectFlow { isZeroTimeSelected ->
            val zeroTimeRadioButton = rootView.findViewById<RadioButton>(R.id.zeroTimeRadioButton)
            zeroTimeRadioButton.isChecked = isZeroTimeSelected
            zeroTimeRadioButton.makeVisible()
            rootView.findViewById<FrameLayout>(R.id.zeroTimeFrame).isClickable =
                !isZeroTimeSelected

            val specificTimeSpanRadioButton =
                rootView.findViewById<RadioButton>(R.id.specificTimeSpanRadioButton)
            specificTimeSpanRadioButton.isChecked = !isZeroTimeSelected
            specificTimeSpanRadioButton.makeVisible()
            rootView.findViewById<FrameLayout>(R.id.specificTimeFrame).isClickable =
                isZeroTimeSelected

            setInputsEnabled(!isZeroTimeSelected)

            val valueEditText = rootView.findViewById<EditText>(R.id.valueEditText)
            // Zero time moves the cursor to the start. A specific span selects all the text so
            // typing replaces it, then shows the keyboard.
            if (isZeroTimeSelected) {
                valueEditText.setSelection(0)
            } else {
                valueEditText.selectAll()
                valueEditText.showSoftInput()
            }
        }

        val okButton = rootView.findViewById<MaterialButton>(R.id.okButton)
        vm.canApply.collectFlow { canApply ->
            okButton.isEnabled = canApply
        }
    }

    private fun setInputsEnabled(enabled: Boolean) {
        rootView.findViewById<EditText>(R.id.valueEditText).isEnabled = enabled
        rootView.findViewById<NumberPicker>(R.id.unitPicker).isEnabled = enabled
        // The disabled picker is dimmed to 0.3 alpha as a visual cue.
        rootView.findViewById<NumberPicker>(R.id.unitPicker).alpha = if (enabled) 1f else 0.3f
        rootView.findViewById<TextView>(R.id.agoTextView).isEnabled = enabled
    }

    private fun setupButtons() {
        rootView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener {
            // OK posts UnselectedState before dismissing, while cancel dismisses without posting
            // anything.
            listener?.postEvent(UnselectedState)
            dismiss()
        }
        rootView.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
    }

    private fun setupTimeFrames() {
        rootView.findViewById<FrameLayout>(R.id.zeroTimeFrame).setOnClickListener {
            listener?.postEvent(UnspecifiedState)
        }
        rootView.findViewById<FrameLayout>(R.id.specificTimeFrame).setOnClickListener {
            listener?.postEvent(ClearedState)
        }
    }

    private fun setupUnitPicker() {
        rootView.findViewById<NumberPicker>(R.id.unitPicker).apply {
            minValue = 0
            maxValue = IntervalUnit.values().lastIndex
            // Blocking descendant focus keeps the picker's inner text field from taking focus, and
            // turning off wrapping stops it scrolling from the last unit to the first.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            wrapSelectorWheel = false
            // newValue stays within 0..lastIndex set above, so indexing values() cannot go out of
            // range.
            setOnValueChangedListener { _, _, newValue ->
                val unit = IntervalUnit.values()[newValue]
                listener?.postEvent(IntervalUnitState(unit))
            }
        }
    }

    /**
     * Plural forms follow the typed number under locale rules, e.g. 1 gives singular labels and 5
     * gives plural ones.
     */
    private fun updateUnitNames(quantity: Int) {
        rootView.findViewById<NumberPicker>(R.id.unitPicker).displayedValues =
            IntervalUnit.values().map {
                when (it) {
                    IntervalUnit.Minutes -> resources.getQuantityString(R.plurals.interval_unit_minutes, quantity)
                    IntervalUnit.Hours -> resources.getQuantityString(R.plurals.interval_unit_hours, quantity)
                    IntervalUnit.Days -> resources.getQuantityString(R.plurals.interval_unit_days, quantity)
                    IntervalUnit.Months -> resources.getQuantityString(R.plurals.interval_unit_months, quantity)
                }
            }.toTypedArray()
    }

    private fun setupValueEditText() {
        rootView.findViewById<EditText>(R.id.valueEditText).addTextChangeListener { value ->
            listener?.postEvent(IntervalValueState(value))

            // Empty, non-numeric or overflowing text gives null and leaves the labels unchanged,
            // but the raw text is still posted.
            value.toIntOrNull()?.let { intValue ->
                updateUnitNames(intValue)
            }
        }
    }

    private fun setupViews() {
        setupTimeFrames()
        setupUnitPicker()
        setupValueEditText()
        setupButtons()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run before scope!!.launch below, which assumes the scope exists.
        super.createScope()

        rootView = View.inflate(requireContext(), R.layout.dialog_last_tested_filter, null)
        setupViews()

        scope!!.launch {
            // If no scope arrives, the coroutine ends with listener still null and viewModel
            // unset, and nothing is rendered.
            val scope = FilterDialogScope.Factory.awaitScope() ?: return@launch
            listener = scope.presenter
            viewModel = scope.viewModel
            renderState()
        }

        return createDialog(rootView)
    }

    // Shows each divider only while the content can still scroll in that direction.
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val canScrollUp = rootView.findViewById<ScrollView>(R.id.scrollView)
            .canScrollVertically(-1)
        // The current visibility is checked first, so a scroll event that changes nothing sets no
        // visibility.
        if (rootView.findViewById<View>(R.id.topDivider).isVisible != canScrollUp) {
            rootView.findViewById<View>(R.id.topDivider).isVisible = canScrollUp
        }
        val canScrollDown = rootView.findViewById<ScrollView>(R.id.scrollView)
            .canScrollVertically(1)
        if (rootView.findViewById<View>(R.id.bottomDivider).isVisible != canScrollDown) {
            rootView.findViewById<View>(R.id.bottomDivider).isVisible = canScrollDown
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared dialog scope is cleared only when isRemovingSafely holds; otherwise it is
        // kept.
        if (isRemovingSafely) {
            FilterDialogScope.Factory.clear()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the listener is registered at most once while the fragment is
        // resumed.
        rootView.findViewById<ScrollView>(R.id.scrollView).viewTreeObserver
            .removeOnScrollChangedListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()

        rootView.findViewById<ScrollView>(R.id.scrollView).viewTreeObserver
            .addOnScrollChangedListener(scrollListener)
    }
}
