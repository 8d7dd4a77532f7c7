/*
 * Click handler that hands a tap to the hosting activity's back-press handling.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View

class GoBackClickListener(private val fragment: ExerciseFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.requireActivity().onBackPressed()
    }
}
