/*
 * Updates the timer popup from a stream of TimerState values. Initial dismisses the popup, and any
 * other state redraws the icon and its tint, the description text and its colour, and the stop
 * button in the popup held by the fragment. Nothing happens once the scope is inactive or while no
 * popup is open.
 */
package com.sydarex.temly.presentation.screen.exercise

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

internal class TimerPopupCollector(
  private val scope: CoroutineScope,
  private val fragment: ExerciseFragment,
) : FlowCollector<TimerState> {
  override suspend fun emit(value: TimerState) {
    if (!scope.isActive) {
      return
    }
    if (value == TimerState.Initial) {
      fragment.timerPopupWindow?.dismiss()
    } else {
      val contentView = fragment.timerPopupWindow?.contentView ?: return
      val isTimerTicking = value is TimerState.Ticking
      // While ticking, the icon alternates every second: 10 seconds left gives the even drawable
      // and 9 the plain one; other states always use the plain one.
      contentView.findViewById<ImageView>(R.id.timerIcon).setImageResource(
        if (isTimerTicking && (value as TimerState.Ticking).secondsLeft % 2 == 0) R.drawable.ic_round_timer_24_even
        else R.drawable.ic_round_timer_24
      )
      contentView.findViewById<ImageView>(R.id.timerIcon).setImageTintRes(
        when {
          isTimerTicking -> R.color.ticking_timer_icon_on_popup
          // Only Paused gets the issue colour, here and on the description text below.
          value == TimerState.Paused -> R.color.issue
          else -> R.color.icon_on_control_panel_deactivated
        }
      )
      contentView.findViewById<TextView>(R.id.timerDescriptionTextView).apply {
        text = when (value) {
          // Initial is listed so the when expression is exhaustive; that state was already handled
          // by the dismiss branch.
          TimerState.Initial -> null
          TimerState.Finished -> fragment.getString(R.string.timer_is_off_because_walking_mode)
          is TimerState.Ticking -> fragment.getString(R.string.time_for_answer, value.secondsLeft)
          TimerState.Cancelled -> fragment.getString(R.string.timer_stopped)
          TimerState.Paused -> fragment.getString(R.string.time_is_over)
        }
      }.setTextColorRes(
        if (value == TimerState.Paused) R.color.issue else R.color.icon_on_control_panel_deactivated
      )
      // The stop button appears only while the timer ticks.
      contentView.findViewById<MaterialButton>(R.id.stopTimerButton).visibility = if (isTimerTicking) View.VISIBLE else View.GONE
    }
  }
}
