/*
 * Maps speaker status, locale and language status to the TTS setting to offer, or null when none
 * of its cases apply.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.presentation.common.SpeakerImpl
import app.exercise.adapter.TtsSetting
import java.util.Locale

/** Combination type: Combine */
class SpeakerStateLambda :
    suspend (SpeakerImpl.Status, Locale?, SpeakerImpl.LanguageStatus?, String?, Locale) -> TtsSetting? {
    override suspend fun invoke(
        status: SpeakerImpl.Status,
        language: Locale?,
        languageStatus: SpeakerImpl.LanguageStatus?,
        ttsEngine: String?,
        defaultLanguage: Locale
    ): TtsSetting? = when {
        // Checked first, so a failed engine start yields an engine-only setting whatever the
        // language status is.
        status == SpeakerImpl.Status.FailedToInitialize -> TtsSetting.EngineOnly(
            ttsEngine
        )

        // A null locale falls back to the speaker's default language here and in the MissingData
        // case.
        languageStatus == SpeakerImpl.LanguageStatus.NotSupported -> TtsSetting.EngineAndLanguage(
            ttsEngine,
            language ?: defaultLanguage
        )

        // Any other language status, including null, ends in the else branch and yields null.
        languageStatus == SpeakerImpl.LanguageStatus.MissingData -> TtsSetting.LanguageOnly(
            language ?: defaultLanguage
        )

        else -> null
    }
}
