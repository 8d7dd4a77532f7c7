package com.sydarex.temly.presentation.screen.exercise

/**
 * What the hint button and the hints popup offer for the current card: nothing (None), no popup
 * (Hidden), no hint because the card is answered or learned or its hint is fully shown, or the
 * hint actions (Active).
 */
sealed class HintStatus {
    object None : HintStatus()
    object Hidden : HintStatus()
    object Answered : HintStatus()
    object Learned : HintStatus()
    object Revealed : HintStatus()

    abstract class Active : HintStatus() {
        abstract fun canGetVariants(): Boolean
        abstract fun maskingLettersAction(): MaskingLettersAction
    }

    /**
     * hasRetry: the card's time is not up, so the variants hint may still be taken.
     */
    data class Masked(val hasRetry: Boolean, val maskingLettersAction: MaskingLettersAction) : Active() {
        override fun canGetVariants(): Boolean = hasRetry
        override fun maskingLettersAction(): MaskingLettersAction = maskingLettersAction
    }

    enum class MaskingLettersAction { MaskLetters, UnmaskTheFirstLetter, UnmaskSelectedRegion }
}
