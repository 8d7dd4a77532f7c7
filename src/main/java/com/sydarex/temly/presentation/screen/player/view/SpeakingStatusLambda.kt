/*
 * Folds speaker status, language support and the speaking flag into one SpeakingStatus for
 * display.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import com.sydarex.temly.presentation.screen.exercise.SpeakingStatus

internal class SpeakingStatusLambda : suspend (SpeakerImpl.Status, SpeakerImpl.LanguageStatus?, Boolean) -> SpeakingStatus {
    override suspend fun invoke(
        status: SpeakerImpl.Status,
        languageStatus: SpeakerImpl.LanguageStatus?,
        isSpeaking: Boolean
    ): SpeakingStatus {
        // Order matters: Initialization wins over everything, so a speaker still starting reports
        // NotSpeaking even with isSpeaking true, and speaking then wins over failures, so
        // isSpeaking with NotSupported gives Speaking.
        return when {
            status == SpeakerImpl.Status.Initialization -> SpeakingStatus.NotSpeaking
            isSpeaking -> SpeakingStatus.Speaking
            status == SpeakerImpl.Status.FailedToInitialize ||
                    languageStatus == SpeakerImpl.LanguageStatus.NotSupported ||
                    languageStatus == SpeakerImpl.LanguageStatus.MissingData -> SpeakingStatus.CannotSpeak

            else -> SpeakingStatus.NotSpeaking
        }
    }
}
