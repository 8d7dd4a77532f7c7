/*
 * Chooses a text-to-speech engine, a language or both; engine names may be null.
 */
package app.exercise.adapter

import java.util.Locale

sealed class TtsSetting {
    class EngineOnly(val ttsEngine: String?) : TtsSetting()
    class LanguageOnly(val language: Locale) : TtsSetting()
    class EngineAndLanguage(val ttsEngine: String?, val language: Locale) : TtsSetting()
}
