/*
 * Passes each grade to the fragment's updateGrade first, then writes it as text into the grade
 * button and makes that button visible, only while the scope is active; a grade of 4 shows as "4".
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.widget.TextView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.makeVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class ExerciseGradeCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (scope.isActive) {
            fragment.updateGrade(value)
            (fragment.findCachedViewById(R.id.gradeButton) as TextView).text = value.toString()
            (fragment.findCachedViewById(R.id.gradeButton) as TextView).makeVisible()
        }
    }
}
