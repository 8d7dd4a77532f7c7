package app.deck.settings

import app.cards.GradeSettings

/**
 * The grading of the deck's settings, for the grading screen.
 */
class DeckSettingsRepository(private val deckSettings: DeckSettings) {

    fun grading(): GradeSettings = deckSettings.deck().exercisePreference.grading

    fun saveGrading(grading: GradeSettings) = deckSettings.saveGrading(grading)
}
