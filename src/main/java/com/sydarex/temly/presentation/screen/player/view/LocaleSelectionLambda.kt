package com.sydarex.temly.presentation.screen.player.view

import java.util.Locale

/** Combination type: Combine */
class LocaleSelectionLambda : suspend (Pair<Locale?, Locale?>, Boolean, Boolean, Boolean) -> Locale? {
    /**
     * Branch order matters here. If hasQuestionSelection and hasAnswerSelection are both true, the first locale wins.
     */
    override suspend fun invoke(
        languages: Pair<Locale?, Locale?>,
        hasQuestionSelection: Boolean,
        hasAnswerSelection: Boolean,
        isAnswerDisplayed: Boolean
    ) = when {
        hasQuestionSelection -> languages.first
        hasAnswerSelection || isAnswerDisplayed -> languages.second
        else -> languages.first
    }
}
