package com.sydarex.temly.presentation.screen.player.view

import java.util.Locale

/** Combination type: Combine */
class LocaleSelectionLambda : suspend (Pair<Locale?, Locale?>, Boolean, Boolean, Boolean) -> Locale? {
    /**
     * Branch order matters here. If isLoading and isSpeaking are both true, the first locale wins.
     */
    override suspend fun invoke(
        languages: Pair<Locale?, Locale?>,
        isLoading: Boolean,
        isSpeaking: Boolean,
        isLanguageReady: Boolean
    ) = when {
        isLoading -> languages.first
        isSpeaking || isLanguageReady -> languages.second
        else -> languages.first
    }
}
