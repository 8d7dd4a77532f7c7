/*
 * Maps the speaker status, the language status and the speaking flag to a SpeakingStatus, checking
 * them in a fixed order so that earlier branches win.
 */
package com.sydarex.temly.presentation.screen.exercise

import com.sydarex.temly.presentation.common.SpeakerImpl

object SpeakingStatusResolver {
    // Speaking is impossible once the speaker failed or the language cannot be used.
    suspend fun resolveSpeakingStatus(
        status: SpeakerImpl.Status,
        languageStatus: SpeakerImpl.LanguageStatus?,
        speaking: Boolean,
    ) = when {
        // During Initialization the result is NotSpeaking, even when speaking is true.
        status == SpeakerImpl.Status.Initialization -> SpeakingStatus.NotSpeaking
        speaking -> SpeakingStatus.Speaking
        // A null languageStatus passes both language checks, so the result is NotSpeaking unless
        // the speaker failed to initialize.
        status != SpeakerImpl.Status.FailedToInitialize &&
            languageStatus != SpeakerImpl.LanguageStatus.NotSupported &&
            languageStatus != SpeakerImpl.LanguageStatus.MissingData -> SpeakingStatus.NotSpeaking

        else -> SpeakingStatus.CannotSpeak
    }
}
