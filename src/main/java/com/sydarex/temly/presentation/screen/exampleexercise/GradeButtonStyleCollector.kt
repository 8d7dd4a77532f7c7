/*
 * Styles the grade button from a boolean flow: true underlines it and makes its text bold, false
 * removes the underline and restores normal weight. Nothing changes once the scope is inactive.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.graphics.Paint
import android.graphics.Typeface
import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class GradeButtonStyleCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val button = fragment.findCachedViewById(R.id.gradeButton) as TextView

            if (value) {
                // OR sets the underline bit while keeping the other paint flags.
                button.paintFlags = button.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                button.setTypeface(null, Typeface.BOLD)
            } else {
                // ANDing with the inverted flag clears only the underline bit and leaves the rest.
                val stripUnderlines = button.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                button.paintFlags = stripUnderlines
                button.setTypeface(null, Typeface.NORMAL)
            }
        }
    }
}
