/*
 * Shows or removes the exercise button from a Boolean flow, then has the fragment refresh its
 * exercise controls. The autoplay collector ends with the same refresh call.
 */
package com.sydarex.temly.presentation.screen.home

import android.view.View
import com.sydarex.temly.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class ExerciseButtonCollector(
        private val scope: CoroutineScope,
        private val fragment: HomeFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (scope.isActive) {
            val exerciseButton = fragment.requireView().findViewById<MaterialButton>(R.id.exerciseButton)
            exerciseButton.visibility = if (value) View.VISIBLE else View.GONE
            fragment.updateExerciseControls()
        }
    }
}
