/*
 * Shows a single-choice dialog for picking how a grade changes after an answer, feeding its title
 * and list from a grading scope that is initialized asynchronously. Construction starts that
 * initialization. onCreateDialog builds a radio-button dialog, captures the title view and item
 * adapter through setter callbacks, then waits in a coroutine for the scope, takes its presenter
 * as the click target and starts collecting the view model's flows. Choosing an item posts a
 * GradeChanged event and dismisses.
 */
package com.sydarex.temly.presentation.screen.grading

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import app.core.presenter.ScopedFragment
import app.grading.GradeChangeAction
import app.grading.GradeChangeItem
import app.grading.GradingPresenter
import app.grading.GradingScope
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer
import com.sydarex.temly.presentation.common.customview.ChoiceDialogCreator
import soldatro.presets.GradeChangeFormatter
import kotlinx.coroutines.launch

class ChangeGradingDialog: ScopedFragment() {

    init {
        GradingScope.initializeAsync()
    }

    /**
     * Stays null until the grading scope resolves, so a click before then posts nothing but still
     * dismisses.
     */
    private var listener: GradingPresenter? = null

    private lateinit var titleView: TextView
    private lateinit var gradeChangeItemAdapter: ChoiceDialogCreator.ItemAdapter

    /**
     * Relies on the lateinit titleView and gradeChangeItemAdapter having been set by
     * ChoiceDialogCreator.create, which onCreateDialog calls before launching the coroutine that
     * reaches here.
     */
    private fun observeViewModel(viewModel: GradingViewModel) {
        viewModel.dialogPurposes().collectFlow(::setTitle)
        // Both formatters call requireContext, which throws if they run while the fragment is
        // detached.
        val items = viewModel.gradeChangeItems(
            ::gradeChangeOnCorrectAnswerToDisplayText,
            ::gradeChangeOnWrongAnswerToDisplayText
        )
        items.collectFlow(gradeChangeItemAdapter::submitList)
    }

    private fun setTitle(purpose: GradingScreenState.DialogPurpose?) {
        // A null purpose closes the dialog instead of leaving a stale title.
        if (purpose == null) return dismiss()
        val title = when (purpose) {
            GradingScreenState.DialogPurpose.ToChangeGradingOnFirstCorrectAnswer ->
                R.string.dialog_title_change_grading_on_first_correct_answer
            GradingScreenState.DialogPurpose.ToChangeGradingOnFirstWrongAnswer ->
                R.string.dialog_title_change_grading_on_first_wrong_answer
            GradingScreenState.DialogPurpose.ToChangeGradingOnRepeatedCorrectAnswer ->
                R.string.dialog_title_change_grading_on_repeated_correct_answer
            GradingScreenState.DialogPurpose.ToChangeGradingOnRepeatedWrongAnswer ->
                R.string.dialog_title_change_grading_on_repeated_wrong_answer
        }
        titleView.setText(title)
    }

    private fun gradeChangeOnCorrectAnswerToDisplayText(grading: GradeChangeOnCorrectAnswer): String =
        GradeChangeFormatter.formatCorrectAnswer(grading, requireContext())

    private fun gradeChangeOnWrongAnswerToDisplayText(grading: GradeChangeOnWrongAnswer): String =
        GradeChangeFormatter.formatWrongAnswer(grading, requireContext())

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The scope is dereferenced with !! below, so it is created here first.
        super.createScope()

        val dialog = ChoiceDialogCreator.create(
            requireContext(),
            ChoiceDialogCreator.ItemForm.AsRadioButton,
            titleViewSetter = { titleView= it },
            choiceClickedHandler = { item ->
                val gradeChangeItem = (item as GradeChangeItem)
                listener?.postEvent(GradeChangeAction.GradeChanged(gradeChangeItem.gradeChange))
                dismiss()
            },
            itemAdapterSetter = { gradeChangeItemAdapter= it }
        )

        scope!!.launch {
            // A null scope ends the coroutine, leaving the list empty and no listener.
            val gradingScope = GradingScope.awaitScope() ?: return@launch
            listener = gradingScope.presenter
            observeViewModel(gradingScope.viewModel)
        }

        return dialog
    }
}
