/*
 * Receives grade values from a flow and, for each, stores it in the fragment and shows it as the
 * grade button's text.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.TextView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.makeVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class GradeCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Values that arrive after the collecting scope is no longer active are dropped, so the
        // view is left untouched.
        if (scope.isActive) {
            fragment.setGradeValue(value)
            fragment.requireView().findViewById<TextView>(R.id.gradeButton).text = value.toString()
            // The button is made visible on every value, even if it was hidden before.
            fragment.requireView().findViewById<TextView>(R.id.gradeButton).makeVisible()
        }
    }
}
