/*
 * Closed set of language states: object cases carry no data, Selected and Chosen allow a null
 * locale, and Opened and Closed require one.
 */
package app.pronunciation.language

import java.util.Locale

sealed class LanguageState {
    object Idle : LanguageState()
    object Loading : LanguageState()
    object Refreshing : LanguageState()
    class Selected(val language: Locale?) : LanguageState()
    class Chosen(val language: Locale?) : LanguageState()
    class Opened(val language: Locale) : LanguageState()
    class Closed(val language: Locale) : LanguageState()
    object Empty : LanguageState()
    object Failed : LanguageState()
}
