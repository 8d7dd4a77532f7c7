package app.deck.settings

import app.cards.schedule.CardUtils
import app.cards.CardSettings
import app.cards.isDefault
import java.util.Locale

/**
 * Handles editing of the card settings for a deck.
 */
class CalendarSettingsEditor(private val deckSettings: DeckSettings) {

    /**
     * Read again on every access, so after a save it returns the newly saved settings.
     */
    private val format: CardSettings
        get() {
            return deckSettings.deck().exercisePreference.pronunciation
        }

    /**
     * Fields not passed keep the values of `format`.
     */
    private fun copy(
        format: CardSettings,
        timestamp: Long,
        secondLocale: Locale? = format.secondLocale,
        secondFlag: Boolean = format.secondFlag,
        firstLocale: Locale? = format.firstLocale,
        firstFlag: Boolean = format.firstFlag,
        thirdFlag: Boolean = format.thirdFlag,
    ): CardSettings {
        return CardSettings(timestamp, secondLocale, secondFlag, firstLocale, firstFlag, thirdFlag)
    }

    private fun matchesDefault(format: CardSettings): Boolean {
        // The timestamp is set to the default's, so only the other fields decide the match.
        return copy(format, timestamp = CardSettings.default.timestamp) == CardSettings.default
    }

    private inline fun updateFormat(
        shouldUpdate: Boolean,
        inner: () -> CardSettings,
        outer: () -> Unit,
    ) {
        // When false, nothing is saved or changed.
        if (shouldUpdate) {
            // Default settings are never changed in place; a modified copy is saved instead.
            if (format.isDefault()) {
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
        // A null locale is a valid value, so clearing a set locale also counts as a change.
        updateFormat(format.firstLocale != locale, {
            copy(format, timestamp = CardUtils.nowMillis(), firstLocale = locale)
        }, {
            format.firstLocale = locale
        })
    }

    fun setSecondLocale(locale: Locale?) {
        updateFormat(format.secondLocale != locale, {
            copy(format, timestamp = CardUtils.nowMillis(), secondLocale = locale)
        }, {
            format.secondLocale = locale
        })
    }

    fun toggleFirstFlag() {
        // The toggled value is computed once, so both branches write the same value.
        val value = !format.firstFlag
        updateFormat(true, {
            copy(format, timestamp = CardUtils.nowMillis(), firstFlag = value)
        }, {
            format.firstFlag = value
        })
    }

    fun toggleSecondFlag() {
        val value = !format.secondFlag
        updateFormat(true, {
            copy(format, timestamp = CardUtils.nowMillis(), secondFlag = value)
        }, {
            format.secondFlag = value
        })
    }

    fun toggleThirdFlag() {
        val value = !format.thirdFlag
        updateFormat(true, {
            copy(format, timestamp = CardUtils.nowMillis(), thirdFlag = value)
        }, {
            format.thirdFlag = value
        })
    }
}
