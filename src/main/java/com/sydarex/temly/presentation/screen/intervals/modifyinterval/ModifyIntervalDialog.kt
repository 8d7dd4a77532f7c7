/*
 * Edits one interval in a dialog: the user's number and unit input goes to a repository as
 * actions, and a view model fills in the starting state. The repository and view model come from
 * ModifyIntervalScope. Its setup starts when the fragment is built and is awaited in a coroutine
 * that onCreateDialog launches. Until that wait returns, listener is null, so any input posted
 * earlier is dropped. The layout is inflated and wired first, then filled once the scope arrives.
 * The shared scope is cleared in onDestroy only when isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.intervals.modifyinterval

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.core.presenter.ScopedFragment
import app.intervals.di.modifyinterval.ModifyIntervalAction
import app.intervals.di.modifyinterval.ModifyIntervalRepository
import app.intervals.di.modifyinterval.ModifyIntervalScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.common.gradeBrightColor
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.showSoftInput
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModifyIntervalDialog : ScopedFragment() {

    private lateinit var rootView: View
    /**
     * Stays null until awaitScope returns a scope; every postEvent call goes through ?. and does
     * nothing while it is null.
     */
    private var listener: ModifyIntervalRepository? = null

    init {
        // Setup starts at construction, before onCreateDialog awaits the scope.
        ModifyIntervalScope.initializeAsync()
    }

    private fun bindButtons() {
        rootView.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener(::dismissDialog)
        rootView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener(::onOkClicked)
    }

    private fun dismissDialog(@Suppress("UNUSED_PARAMETER") v: View) {
        dismiss()
    }

    private fun onOkClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        // OK posts Reset before closing; Cancel only closes and posts nothing.
        listener?.postEvent(ModifyIntervalAction.Reset)
        dismiss()
    }

    private fun styleGradeView(view: TextView, grade: Int) {
        val ctx = view.context
        val bgColor = gradeColor(grade)
        val bgColorStateList = ContextCompat.getColorStateList(ctx, bgColor)
        view.backgroundTintList = bgColorStateList

        // The outline shadow color setters need API 28; on older devices only the background tint
        // and the text are set.
        if (Build.VERSION.SDK_INT >= 28) {
            val brightColor = gradeBrightColor(grade)
            val brightColorCompat = ContextCompat.getColor(ctx, brightColor)
            view.outlineAmbientShadowColor = brightColorCompat
            view.outlineSpotShadowColor = brightColorCompat
        }
        view.text = grade.toString()
    }

    private fun bindNumberEditText() {
        val editText = rootView.findViewById<EditText>(R.id.numberEditText)
        editText.addTextChangeListener { text ->
            listener?.postEvent(ModifyIntervalAction.ValueInput(text))
            val value = text.toIntOrNull()
            if (null != value) {
                updateUnitLabels(value)
            }
        }
    }

    private fun setupUnitPicker() {
        val picker = rootView.findViewById<NumberPicker>(R.id.unitPicker)
        picker.minValue = 0
        // Picker values 0..lastIndex are positions in IntervalUnit.values(). onUnitPicked and
        // updateView both depend on this mapping.
        picker.maxValue = DisplayedInterval.IntervalUnit.values().lastIndex
        // Blocks focus on the picker's inner input so its values can't be typed in.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.wrapSelectorWheel = false
        picker.setOnValueChangedListener { _, _, newVal -> onUnitPicked(newVal) }
    }

    private fun onUnitPicked(unitIndex: Int) {
        val unit = DisplayedInterval.IntervalUnit.values()[unitIndex]
        listener?.postEvent(ModifyIntervalAction.UnitSelected(unit))
    }

    private fun setupViews() {
        setupUnitPicker()
        bindNumberEditText()
        bindButtons()
    }

    private fun updateUnitLabels(number: Int) {
        val unitTitles = DisplayedInterval.IntervalUnit.values().map {
            val pluralsResId = when (it) {
                DisplayedInterval.IntervalUnit.Minutes -> R.plurals.interval_unit_minutes
                DisplayedInterval.IntervalUnit.Hours -> R.plurals.interval_unit_hours
                DisplayedInterval.IntervalUnit.Days -> R.plurals.interval_unit_days
                DisplayedInterval.IntervalUnit.Months -> R.plurals.interval_unit_months
            }
            // The plural form follows the entered number, so 1 and 5 can give different unit
            // words.
            resources.getQuantityString(pluralsResId, number)
        }
        val array = unitTitles.toTypedArray()
        val unitPicker = rootView.findViewById<NumberPicker>(R.id.unitPicker)
        // The array has exactly values().size entries, which matches the picker's min..max range.
        unitPicker.displayedValues = array
    }

    private fun updateView(viewModel: ModifyIntervalViewModel, restored: Boolean) {
        // On restore, the field keeps the text the user had, so the initial text is set only on
        // first creation. selectAll lets the first keystroke replace it.
        if (!restored) {
            val numberEditText = rootView.findViewById<EditText>(R.id.numberEditText)
            numberEditText.setText(viewModel.initialText)
            numberEditText.selectAll()
        }

        val startGradeView = rootView.findViewById<TextView>(R.id.startGradeTextView)
        val startGrade = viewModel.startGrade
        styleGradeView(startGradeView, startGrade)

        val endGradeView = rootView.findViewById<TextView>(R.id.endGradeTextView)
        // The end badge is always one grade above the start; for example, a start of 3 shows 3 and
        // 4.
        val endGrade = startGrade + 1
        styleGradeView(endGradeView, endGrade)

        val unitPicker = rootView.findViewById<NumberPicker>(R.id.unitPicker)
        val units = DisplayedInterval.IntervalUnit.values()
        val currentUnitIndex = units.indexOf(viewModel.unit)
        unitPicker.value = currentUnitIndex

        val okButton = rootView.findViewById<MaterialButton>(R.id.okButton)
        // The OK button is enabled or disabled as each validity value arrives from the view
        // model's flow.
        viewModel.okEnabled.collectFlow { okButton.isEnabled = it }

    }

    private fun onDialogShown(@Suppress("UNUSED_PARAMETER") dialogInterface: DialogInterface) {
        val numberEditText = rootView.findViewById<EditText>(R.id.numberEditText)
        numberEditText.showSoftInput()
    }

    // Shows the bottom divider only while the content can still scroll down.
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val scrollView = rootView.findViewById<ScrollView>(R.id.intervalDialogScrollView)
        val canScrollVertically = scrollView.canScrollVertically(1)
        val bottomDivider = rootView.findViewById<View>(R.id.bottomDivider)
        // Visibility is written only when it differs from the scroll state, which avoids repeated
        // layout requests while scrolling.
        if ((bottomDivider.isVisible) != canScrollVertically) {
            val visibility = if (canScrollVertically) View.VISIBLE else View.GONE
            bottomDivider.visibility = visibility
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        createScope()
        rootView = View.inflate(requireContext(), R.layout.dialog_modify_interval, null)
        setupViews()

        // A non-null bundle means the dialog is being recreated, and updateView then skips
        // resetting the text.
        val restored = null != savedInstanceState

        scope!!.launch(Dispatchers.Main) {
            // If awaitScope yields null, the coroutine ends, nothing is filled in and listener
            // stays null.
            val scope = ModifyIntervalScope.awaitScope() ?: return@launch
            this@ModifyIntervalDialog.listener = scope.repository
            updateView(scope.viewModel, restored)
        }

        val dialog = createDialog(rootView)
        // The keyboard is requested once the dialog is visible, and again in each onResume.
        dialog.setOnShowListener(::onDialogShown)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // ModifyIntervalScope is cleared only when isRemovingSafely holds; otherwise the scope
        // stays for a later awaitScope.
        if (isRemovingSafely) {
            ModifyIntervalScope.clear()
        }
    }

    override fun onPause() {
        super.onPause()
        val scrollView = rootView.findViewById<ScrollView>(R.id.intervalDialogScrollView)
        // Removing the listener here pairs with adding it in onResume, so only one registration is
        // active at a time.
        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        val numberEditText = rootView.findViewById<EditText>(R.id.numberEditText)
        numberEditText.showSoftInput()
        val scrollView = rootView.findViewById<ScrollView>(R.id.intervalDialogScrollView)
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }
}
