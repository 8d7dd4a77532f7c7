/*
 * Builds an alert dialog with three event type radio buttons, a delay input and an OK button, each
 * posting a PronunciationPlanEvent to the presenter. The views are wired before
 * PronunciationPlanScope is ready, but presenter stays null until awaitScope returns, so earlier
 * taps post nothing. Once the scope is ready, the input is prefilled from promptText. selectedType
 * and isSaveEnabled then keep the radio buttons, the input's enabled state and OK in step with the
 * model.
 */
package com.sydarex.temly.presentation.screen.pronunciationplan

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import app.core.presenter.ScopedFragment
import app.presentation.pronunciationplan.PronunciationPlanEvent
import app.presentation.pronunciationplan.PronunciationPlanPresenter
import app.presentation.pronunciationplan.PronunciationPlanScope
import com.sydarex.temly.R
import kotlinx.coroutines.launch

/**
 * Chooses the event type of a pronunciation plan event, and the seconds of a delay.
 */
class PronunciationEventDialog : ScopedFragment() {

    private var presenter: PronunciationPlanPresenter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        createScope()
        val contentView = View.inflate(requireContext(), R.layout.dialog_pronunciation_event, null)
        // Mapping each type to its button lets one loop set the listeners and one pass check only
        // the selected type.
        val buttons = mapOf(
            PronunciationEventType.SpeakQuestion to contentView.findViewById<RadioButton>(R.id.speakQuestionRadioButton),
            PronunciationEventType.SpeakAnswer to contentView.findViewById(R.id.speakAnswerRadioButton),
            PronunciationEventType.Delay to contentView.findViewById(R.id.delayRadioButton),
        )
        buttons.forEach { (type, button) ->
            button.setOnClickListener { presenter?.postEvent(PronunciationPlanEvent.TypeSelected(type)) }
        }
        val delayEditText = contentView.findViewById<EditText>(R.id.delayEditText)
        val okButton = contentView.findViewById<View>(R.id.okButton)
        okButton.setOnClickListener {
            // The dialog closes right after posting OkClicked, without waiting for any result.
            presenter?.postEvent(PronunciationPlanEvent.OkClicked)
            dismiss()
        }
        scope!!.launch {
            val diScope = PronunciationPlanScope.awaitScope() ?: return@launch
            presenter = diScope.presenter
            val viewModel = diScope.viewModel
            // The prefill is set before the text watcher is added, so it posts no DelayInput.
            delayEditText.setText(viewModel.promptText)
            delayEditText.doAfterTextChanged { presenter?.postEvent(PronunciationPlanEvent.DelayInput(it.toString())) }
            viewModel.selectedType.collectFlow { selected ->
                buttons.forEach { (type, button) -> button.isChecked = type == selected }
                // The delay field accepts input only while Delay is the selected type.
                delayEditText.isEnabled = selected == PronunciationEventType.Delay
            }
            viewModel.isSaveEnabled.collectFlow(okButton::setEnabled)
        }
        return AlertDialog.Builder(requireContext()).setView(contentView).create()
    }
}
