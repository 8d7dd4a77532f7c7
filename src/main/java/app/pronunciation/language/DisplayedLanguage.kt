/*
 * One language entry with its locale, selection flag and optional favorite flag.
 */
package app.pronunciation.language

import java.util.Locale

data class DisplayedLanguage(
        val language: Locale?,
        val isSelected: Boolean,
        val isFavorite: Boolean?
)
