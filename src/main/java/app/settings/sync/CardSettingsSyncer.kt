/*
 * Applies value-change events for card pronunciation settings to the stored row of the changed
 * card. After an existence check, the event's property selects one column update; unlisted
 * properties and other event types change nothing.
 */
package app.settings.sync

import app.AppDatabase
import app.cards.CardSettings
import app.diff.ChangeEvents
import app.pronunciation.sync.EventHandler
import java.util.Locale

internal class CardSettingsSyncer(
    database: AppDatabase,
) : EventHandler {
    private val settings = database.pronunciationQueries

    override fun handle(event: ChangeEvents.Change) {
        if (event is ChangeEvents.Change.ValueChange<*>) {
            val cardId = event.id
            // Updates apply only to a card that already has a pronunciation row; no row is created
            // here.
            if (!settings.selectPronunciationExists(cardId).executeAsOne()) return

            when (event.property) {
                // Language values may be null and are passed through as they are, unlike the
                // boolean flags below.
                CardSettings::questionLanguage -> settings.updateQuestionLanguage(
                    event.value as Locale?, cardId
                )

                CardSettings::questionAutoSpeaking -> settings.updateQuestionAutoSpeaking(
                    event.value as Boolean, cardId
                )

                CardSettings::answerLanguage -> settings.updateAnswerLanguage(
                    event.value as Locale?, cardId
                )

                CardSettings::answerAutoSpeaking -> settings.updateAnswerAutoSpeaking(
                    event.value as Boolean, cardId
                )

                CardSettings::speakTextInBrackets -> settings.updateSpeakTextInBrackets(
                    event.value as Boolean, cardId
                )
            }
        }
    }
}
