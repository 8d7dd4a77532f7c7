/*
 * Derives the dialog's display flows from CardLimitDialogState: the no-limit flag, the parsed
 * limit, and whether OK can be enabled.
 */
package com.sydarex.temly.presentation.screen.cardfilterforexercise.cardlimit

import app.exercise.cardfilter.limit.CardLimitDialogState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transform

internal class CardLimitViewModel(
    private val dialogState: CardLimitDialogState,
) {
    val dialogText: String
        get() = dialogState.dialogText

    val noLimit = dialogState.select(CardLimitDialogState::isNoLimit)

    // Emits the parsed limit; text that is not a number or is -1 is skipped
    val limit = dialogState.select(CardLimitDialogState::dialogText).transform { text ->
        text.toIntOrNull()?.takeIf { it != -1 }?.let { emit(it) }
    }

    /**
     * Example: with noLimit false, "5" gives true, while "0", "-1" or "abc" give false; with
     * noLimit true, any text gives true.
     */
    val canConfirm = combine(
        noLimit,
        dialogState.select(CardLimitDialogState::dialogText),
    ) { noLimit, dialogText ->
        noLimit || (dialogText.toIntOrNull()?.let { it > 0 } ?: false)
    }
}
