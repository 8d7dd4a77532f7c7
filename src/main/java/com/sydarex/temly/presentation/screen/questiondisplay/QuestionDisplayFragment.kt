/*
 * Lets the user choose whether the question is shown, with two radio buttons that post the choice
 * to the presenter. The checked state of both buttons is then set from the view model's
 * questionDisplayedFlow, so the stored value decides what is checked. The scope is made in init,
 * awaited in onViewCreated and cleared in onDestroy when isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.questiondisplay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip
import kotlinx.coroutines.launch

class QuestionDisplayFragment : BaseFragment() {
    init {
        QuestionDisplayScope.initializeAsync()
    }

    private var presenter: QuestionDisplayPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_question_display, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton).setOnClickListener { requireActivity().onBackPressed() }
        val displayed = view.findViewById<RadioButton>(R.id.questionDisplayedRadioButton)
        val hidden = view.findViewById<RadioButton>(R.id.questionHiddenRadioButton)
        // Taps made before the scope is ready are dropped, since presenter is still null.
        displayed.setOnClickListener { presenter?.postEvent(QuestionDisplayEvent.QuestionDisplayedChosen(true)) }
        hidden.setOnClickListener { presenter?.postEvent(QuestionDisplayEvent.QuestionDisplayedChosen(false)) }
        scope!!.launch {
            val diScope = QuestionDisplayScope.awaitScope() ?: return@launch
            presenter = diScope.presenter
            diScope.viewModel.tipFlow.observe { view.showTip(it) { presenter?.postEvent(QuestionDisplayEvent.TipClosed) } }
            // Both buttons are set from one Boolean, so exactly one of them is checked after each
            // emission.
            diScope.viewModel.questionDisplayedFlow.observe {
                displayed.isChecked = it
                hidden.isChecked = !it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) QuestionDisplayScope.clear()
    }
}
