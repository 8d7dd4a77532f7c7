/*
 * Exposes RenmeDor settings as flows, reads the threshold dialog's purpose and text, and derives
 * whether the typed text is a usable threshold.
 */
package com.sydarex.temly.presentation.screen.renmedor

import app.renmedor.CardPrefilterMode
import app.renmedor.RenmeDor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RenmeDorViewModel(
    renmeDor: RenmeDor,
    private val dialogState: CardsThresholdDialogState,
) {
    val cardPrefilterMode: Flow<CardPrefilterMode> =
        renmeDor.observe(RenmeDor::cardPrefilterMode)

    /**
     * These getters read dialogState on every access rather than keeping a value from
     * construction.
     */
    val purpose get() = dialogState.purpose

    val text get() = dialogState.text

    val thresholdValid =
        dialogState.observeProperty(CardsThresholdDialogState::text)
            .map {
                (it.toIntOrNull() ?: 0) > 0
            }

    val showProgressBar: Flow<Boolean> =
        renmeDor.observe(RenmeDor::showProgressBar)

    val showTextOfCardPosition: Flow<Boolean> =
        renmeDor.observe(RenmeDor::showTextOfCardPosition)

    val vibrateOnWrongAnswer: Flow<Boolean> =
        renmeDor.observe(RenmeDor::vibrateOnWrongAnswer)

    val goToNextCardAfterMarkingAsLearned: Flow<Boolean> =
        renmeDor.observe(RenmeDor::goToNextCardAfterMarkingAsLearned)

    val askToQuit: Flow<Boolean> =
        renmeDor.observe(RenmeDor::askToQuit)
}
