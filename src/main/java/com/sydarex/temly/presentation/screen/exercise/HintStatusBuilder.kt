package com.sydarex.temly.presentation.screen.exercise

import app.quiz.hint.HintSelection

object HintStatusBuilder {
    // Without a hint the letters get masked; a non-empty hint selection unmasks that region.
    suspend fun resolveHintStatus(
        answerCorrect: Boolean?,
        hintRevealed: Boolean,
        isExpired: Boolean,
        hint: String?,
        hintSelection: HintSelection,
    ) = if (answerCorrect != null) HintStatus.Answered else if (hintRevealed) HintStatus.Revealed else HintStatus.Masked(
        hasRetry = !isExpired,
        maskingLettersAction = when {
            // A null hint masks letters even when hintSelection spans a region.
            hint == null -> HintStatus.MaskingLettersAction.MaskLetters
            // An empty or reversed span, e.g. start 3 and end 3, falls through to
            // UnmaskTheFirstLetter.
            hintSelection.endIndex > hintSelection.startIndex -> HintStatus.MaskingLettersAction.UnmaskSelectedRegion
            else -> HintStatus.MaskingLettersAction.UnmaskTheFirstLetter
        },
    )
}
