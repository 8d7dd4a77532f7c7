/*
 * Mirrors each TimerState emission onto the fragment's timer popup. Initial dismisses the popup.
 * Every other state derives an icon, an icon tint, a description text and a text colour, and
 * writes them into the popup's views. The stop button is shown only while the timer is ticking.
 * Emissions change nothing after the scope stops being active or while no popup content view
 * exists.
 */
package com.sydarex.temly.presentation.screen.exampleexercise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.exercise.adapter.TimerState
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.setImageTintRes
import com.sydarex.temly.presentation.common.setTextColorRes
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

class TimerPopupCollector(
    private val scope: CoroutineScope,
    private val fragment: ExampleExerciseFragment
) : FlowCollector<TimerState> {
    override suspend fun emit(value: TimerState) {
        if (scope.isActive) {
            when (value) {
                TimerState.Initial -> {
                    fragment.timerPopupWindow?.dismiss()
                    return
                }

                else -> {
                    fragment.timerPopupWindow?.contentView?.run {
                        val isTicking = value is TimerState.Ticking
                        // The icon alternates on even and odd seconds, so a countdown from 10
                        // shows the even variant at 10, 8 and 6 and the plain one at 9 and 7.
                        // States other than Ticking always get the plain icon.
                        val tickingIconRes =
                            if (value is TimerState.Ticking && value.secondsLeft % 2 == 0)
                                R.drawable.ic_round_timer_24_even
                            else
                                R.drawable.ic_round_timer_24

                        // Ticking is checked first, and Paused gets the issue colour. Finished and
                        // Cancelled fall back to the plain description colour.
                        val iconColorRes = when {
                            isTicking -> R.color.ticking_timer_icon_on_popup
                            value == TimerState.Paused -> R.color.issue
                            else -> R.color.description_on_dark_popup
                        }

                        // Initial has already returned above, so its null text never reaches the
                        // view. Ticking formats secondsLeft into the string, so 7 seconds left
                        // fills the placeholder with 7.
                        val descriptionText = when (value) {
                            TimerState.Initial -> null
                            TimerState.Finished -> fragment.getString(R.string.timer_is_off_because_walking_mode)
                            is TimerState.Ticking -> fragment.getString(
                                R.string.time_for_answer,
                                value.secondsLeft
                            )

                            TimerState.Cancelled -> fragment.getString(R.string.timer_stopped)
                            TimerState.Paused -> fragment.getString(R.string.time_is_over)
                        }

                        // Only Paused gets the issue colour for the text, matching the icon tint
                        // chosen above.
                        val descriptionTextColor =
                            if (value == TimerState.Paused) R.color.issue else R.color.description_on_dark_popup

                        val container = findViewById<ImageView>(R.id.timerIcon)
                        container.setImageResource(tickingIconRes)
                        val iconContainer = findViewById<ImageView>(R.id.timerIcon)
                        iconContainer.setImageTintRes(iconColorRes)
                        val descriptionContainer =
                            findViewById<TextView>(R.id.timerDescriptionTextView)
                        descriptionContainer.text = descriptionText
                        val colorContainer = findViewById<TextView>(R.id.timerDescriptionTextView)
                        colorContainer.setTextColorRes(descriptionTextColor)
                        val timerStopButtonContainer =
                            findViewById<MaterialButton>(R.id.stopTimerButton)
                        // GONE removes the button from the layout in every non-ticking state.
                        timerStopButtonContainer.visibility =
                            if (isTicking) View.VISIBLE else View.GONE
                    }
                }
            }

        }
    }
}
