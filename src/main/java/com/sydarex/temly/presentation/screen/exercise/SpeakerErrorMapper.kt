/*
 * Turns a speaker's status and language status into a TtsSetting that names the engine, the
 * language or both, and returns null when no case matches.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TtsSetting
import com.sydarex.temly.presentation.common.SpeakerImpl
import java.util.Locale

object SpeakerErrorMapper {
    // Falls back to the default language when no language is set.
    suspend operator fun invoke(
        status: SpeakerImpl.Status,
        language: Locale?,
        languageStatus: SpeakerImpl.LanguageStatus?,
        ttsEngine: String?,
        defaultLanguage: Locale
    ) = when {
        // This check runs first, so a failed initialization gives an engine-only setting whatever
        // the language status is.
        status == SpeakerImpl.Status.FailedToInitialize -> TtsSetting.EngineOnly(ttsEngine)
        // An unsupported language gives both the engine and the language. Missing language data,
        // checked next, gives only the language.
        languageStatus == SpeakerImpl.LanguageStatus.NotSupported -> TtsSetting.EngineAndLanguage(
            ttsEngine,
            language ?: defaultLanguage
        )

        languageStatus == SpeakerImpl.LanguageStatus.MissingData -> TtsSetting.LanguageOnly(language ?: defaultLanguage)
        else -> null
    }
}
