/*
 * Styles the grade button from a boolean flow. True underlines it and makes it bold, and false
 * removes the underline and sets normal weight. Updates are skipped once the collecting scope is
 * inactive.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.graphics.Typeface
import android.widget.TextView
import com.sydarex.temly.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal class GradeButtonCollector(
    private val scope: CoroutineScope,
    private val fragment: ExerciseFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val needToGrade = value
            (fragment.findCachedViewById(R.id.gradeButton) as TextView).apply {
                // 1 shl 3 is the underline paint flag
                if (needToGrade) {
                    paintFlags = paintFlags or (1 shl 3)
                    setTypeface(null, Typeface.BOLD)
                } else {
                    // Clearing with the inverted mask removes only the underline bit and keeps any
                    // other paint flags on the view.
                    paintFlags = paintFlags and (1 shl 3).inv()
                    setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }
}
