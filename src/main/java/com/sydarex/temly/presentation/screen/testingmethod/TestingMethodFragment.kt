/*
 * Shows the testing method as four radio buttons kept in step with the deck. Clicks post
 * TestingState events to the scope's coordinator, and the view model's testingMethod flow decides
 * which button is checked. Click handlers exist before the scope is ready, so clicks made until
 * then are dropped. The scope starts initialising when the fragment is constructed, and it is
 * cleared at destroy when isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.testingmethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import app.presentation.testingmethod.FlowSource
import app.presentation.testingmethod.TestingMethodScope
import app.presentation.testingmethod.TestingState
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.TestingMethod
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip
import kotlinx.coroutines.launch

class TestingMethodFragment : BaseFragment() {
    init {
        TestingMethodScope.initializeAsync()
    }

    /**
     * Null until awaitScope returns; every handler posts through ?. for that reason.
     */
    private var coordinator: FlowSource? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_testing_method, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton).setOnClickListener { requireActivity().onBackPressed() }
        // Keys are methods and values their radio buttons. Each click posts the event paired with
        // its button, and the checked state is then set from testingMethod.
        val buttons = mapOf(
            TestingMethod.Off to (R.id.offRadioButton to TestingState.TestingStateOne),
            TestingMethod.Manual to (R.id.manualRadioButton to TestingState.TestingStateTwo),
            TestingMethod.Quiz to (R.id.quizRadioButton to TestingState.TestingStateThree),
            TestingMethod.Entry to (R.id.entryRadioButton to TestingState.TestingStateFour),
        ).mapValues { (_, idAndEvent) ->
            view.findViewById<RadioButton>(idAndEvent.first).apply {
                setOnClickListener { coordinator?.postEvent(idAndEvent.second) }
            }
        }
        scope!!.launch {
            val diScope = TestingMethodScope.awaitScope() ?: return@launch
            coordinator = diScope.coordinator
            // Dismissing the tip posts TestingStateFive to the coordinator.
            diScope.viewModel.tip.observe { view.showTip(it) { coordinator?.postEvent(TestingState.TestingStateFive) } }
            // Only the button whose method matches the emitted one stays checked.
            diScope.viewModel.testingMethod.observe { method ->
                buttons.forEach { (buttonMethod, button) -> button.isChecked = buttonMethod == method }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) TestingMethodScope.clear()
    }
}
