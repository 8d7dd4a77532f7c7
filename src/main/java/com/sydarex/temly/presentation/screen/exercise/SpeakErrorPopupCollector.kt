/*
 * Shows the current speech error in the speak error popup. Null dismisses the popup, and a
 * TtsSetting is turned into text by getSpeechErrorMessage using the popup's context.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.widget.TextView
import app.exercise.adapter.TtsSetting
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.getSpeechErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

internal class SpeakErrorPopupCollector(
  private val scope: CoroutineScope,
  private val fragment: ExerciseFragment,
) : FlowCollector<TtsSetting?> {
  override suspend fun emit(value: TtsSetting?) {
    // Values that arrive after the scope is cancelled change nothing.
    if (!scope.isActive) {
      return
    }
    if (value == null) {
      fragment.speakErrorPopupWindow?.dismiss()
    } else {
      // Without an open popup the error is not shown anywhere.
      val contentView = fragment.speakErrorPopupWindow?.contentView ?: return
      contentView.findViewById<TextView>(R.id.speakErrorDescriptionTextView)
        .text = getSpeechErrorMessage(value, contentView.context)
    }
  }
}
