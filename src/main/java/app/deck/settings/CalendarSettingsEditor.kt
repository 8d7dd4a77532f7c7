/*
 * Edits a deck's card settings, read fresh from deckSettings on every access through the format
 * getter. Each setter goes through updateFormat: settings that carry the default's ownerId are
 * never changed in place; a copy with a new timestamp is built by inner and saved instead.
 * Otherwise, outer changes the settings in place, and if they then equal the default, the default
 * is saved in their place.
 */
package app.deck.settings

import app.cards.schedule.CardUtils
import app.cards.CardSettings
import java.util.Locale

/**
 * Handles editing of the card settings for a deck.
 */
class CalendarSettingsEditor(private val deckSettings: DeckSettings) {

    private val format: CardSettings
        get() {
            return deckSettings.deck().exercisePreference.pronunciation
        }

    /**
     * Builds a new CardSettings with the given timestamp; each field left unspecified keeps its
     * value from format.
     */
    private fun copy(
        format: CardSettings,
        timestamp: Long,
        secondLocale: Locale? = format.questionLanguage,
        secondFlag: Boolean = format.questionAutoSpeaking,
        firstLocale: Locale? = format.answerLanguage,
        firstFlag: Boolean = format.answerAutoSpeaking,
        thirdFlag: Boolean = format.speakTextInBrackets,
    ): CardSettings {
        return CardSettings(timestamp, secondLocale, secondFlag, firstLocale, firstFlag, thirdFlag)
    }

    private fun matchesDefault(format: CardSettings): Boolean {
        // Uses the default's timestamp so that only the other fields decide equality.
        return copy(format, timestamp = CardSettings.default.timestamp) == CardSettings.default
    }

    private inline fun updateFormat(
        shouldUpdate: Boolean,
        inner: () -> CardSettings,
        outer: () -> Unit,
    ) {
        if (shouldUpdate) {
            if (format.ownerId == CardSettings.default.ownerId) {
                deckSettings.saveCardSettings(inner())
            } else {
                outer()

                // If the format now matches the default, remove the customized format
                if (matchesDefault(format)) {
                    deckSettings.saveCardSettings(CardSettings.default)
                }
            }
        }
    }

    fun setFirstLocale(locale: Locale?) {
        // Skips the update when the locale is unchanged; a null locale compares like any other
        // value.
        updateFormat(format.answerLanguage != locale, {
            copy(format, timestamp = CardUtils.nowMillis(), firstLocale = locale)
        }, {
            format.answerLanguage = locale
        })
    }

    fun setSecondLocale(locale: Locale?) {
        updateFormat(format.questionLanguage != locale, {
            copy(format, timestamp = CardUtils.nowMillis(), secondLocale = locale)
        }, {
            format.questionLanguage = locale
        })
    }

    fun toggleFirstFlag() {
        // Negated once, so both branches write the same value: false becomes true in either the
        // copy or the in-place change.
        val value = !format.answerAutoSpeaking
        updateFormat(true, {
            copy(format, timestamp = CardUtils.nowMillis(), firstFlag = value)
        }, {
            format.answerAutoSpeaking = value
        })
    }

    fun toggleSecondFlag() {
        val value = !format.questionAutoSpeaking
        updateFormat(true, {
            copy(format, timestamp = CardUtils.nowMillis(), secondFlag = value)
        }, {
            format.questionAutoSpeaking = value
        })
    }

    fun toggleThirdFlag() {
        val value = !format.speakTextInBrackets
        updateFormat(true, {
            copy(format, timestamp = CardUtils.nowMillis(), thirdFlag = value)
        }, {
            format.speakTextInBrackets = value
        })
    }
}
