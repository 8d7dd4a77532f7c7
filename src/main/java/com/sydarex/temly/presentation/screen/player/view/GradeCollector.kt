/*
 * Turns each emitted number into an integer grade. It hands the grade to PlayerFragment.showGrade,
 * then writes it on the grade button and makes that button visible.
 */
package com.sydarex.temly.presentation.screen.player.view

import android.widget.TextView
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.makeVisible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class GradeCollector(
    private val scope: CoroutineScope,
    private val fragment: PlayerFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!scope.isActive) return
        // Any Number is accepted, and toInt truncates, so 3.7 becomes 3.
        val grade = (value as Number).toInt()
        PlayerFragment.showGrade(fragment, grade)
        val gradeButton = fragment.requireView().findViewById<TextView>(R.id.gradeButton)
        gradeButton.text = grade.toString()
        gradeButton.makeVisible()
    }
}
