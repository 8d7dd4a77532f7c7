/*
 * Keeps the hints popup in step with a stream of HintStatus values. The observer collects the flow
 * into this collector, which reads the popup window held by the fragment and rewrites its icon,
 * description and buttons for each status. Hidden dismisses the popup, and every other status
 * updates the content only when a popup exists.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sydarex.temly.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

internal class HintsPopupCollector(
  private val scope: CoroutineScope,
  private val fragment: ExerciseFragment,
) : FlowCollector<HintStatus> {
  override suspend fun emit(value: HintStatus) {
    // Values that arrive after the collecting scope is cancelled are dropped without touching any
    // view.
    if (!scope.isActive) {
      return
    }
    if (value == HintStatus.Hidden) {
      fragment.hintsPopupWindow?.dismiss()
    } else {
      // With no popup open there is nothing to redraw, so the status is ignored.
      val contentView = fragment.hintsPopupWindow?.contentView ?: return
      val isHintsActive = value is HintStatus.Active
      contentView.findViewById<ImageView>(R.id.hintIcon).isActivated = isHintsActive
      // Statuses other than Answered and Learned leave the description text as it was.
      when (value) {
        HintStatus.Answered -> {
          contentView.findViewById<TextView>(R.id.hintsDescriptionTextView)
            .setText(R.string.hints_are_not_accessible_because_the_card_is_answered)
        }
        HintStatus.Learned -> {
          contentView.findViewById<TextView>(R.id.hintsDescriptionTextView)
            .setText(R.string.hints_are_not_accessible_because_the_card_is_learned)
        }
        else -> { }
      }
      contentView.findViewById<TextView>(R.id.hintsDescriptionTextView).visibility = if (!isHintsActive) View.VISIBLE else View.GONE
      // The cast runs only after isHintsActive is true because && short-circuits, so a non-Active
      // status never reaches it.
      contentView.findViewById<MaterialButton>(R.id.getVariantsButton).visibility = if (isHintsActive && (value as HintStatus.Active).canGetVariants()) View.VISIBLE else View.GONE
      contentView.findViewById<MaterialButton>(R.id.maskLettersButton).visibility = if (isHintsActive) View.VISIBLE else View.GONE
      if (isHintsActive) {
        contentView.findViewById<Button>(R.id.maskLettersButton)
          .setText(
            when ((value as HintStatus.Active).maskingLettersAction()) {
              HintStatus.MaskingLettersAction.MaskLetters -> R.string.text_hint_mask_letters_button
              HintStatus.MaskingLettersAction.UnmaskTheFirstLetter -> R.string.text_unmask_the_first_letter_button
              HintStatus.MaskingLettersAction.UnmaskSelectedRegion -> R.string.text_unmask_selected_region_button
            }
          )
      }
    }
  }
}
