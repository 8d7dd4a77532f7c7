package app.deck.settings

import app.cards.Card2
import app.cards.CardSettings
import app.cards.Deck
import app.cards.GlobalState
import app.cards.GradeSettings
import app.cards.IntervalSchedule
import app.cards.PronunciationSchedule
import app.cards.isDefaultCard
import app.cards.schedule.CardUtils
import app.diff.asReadOnly
import app.diff.plus
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod

/**
 * The settings (exercise preference) of the deck open in the deck editor. A deck on the default
 * preset gets its own individual preset on its first change; a shared preset is changed for every
 * deck that uses it.
 */
class DeckSettings(
    val deckState: State,
    private val globalState: GlobalState,
) {
    class State(val deck: Deck)

    fun deck(): Deck = deckState.deck

    fun currentState(): State = deckState

    /**
     * The deck's preference, replaced first by an individual copy when the deck is on the default.
     */
    private fun editablePreference(): Card2 {
        val preference = deck().exercisePreference
        if (!preference.isDefaultCard()) return preference
        val individual = Card2(
            CardUtils.generateId(),
            "",
            preference.randomOrder,
            preference.pronunciation,
            preference.cardInversion,
            preference.isQuestionDisplayed,
            preference.testingMethod,
            preference.intervalScheme,
            preference.grading,
            preference.timeForAnswer,
            preference.pronunciationPlan,
        )
        deck().exercisePreference = individual
        return individual
    }

    fun saveCardSettings(cardSettings: CardSettings) {
        editablePreference().pronunciation = cardSettings
    }

    fun saveIntervalSchedule(intervalSchedule: IntervalSchedule?) {
        editablePreference().intervalScheme = intervalSchedule
    }

    fun saveGrading(grading: GradeSettings) {
        editablePreference().grading = grading
    }

    fun toggleRandomOrder() {
        val preference = editablePreference()
        preference.randomOrder = !preference.randomOrder
    }

    fun savePronunciationPlan(pronunciationPlan: PronunciationSchedule) {
        editablePreference().pronunciationPlan = pronunciationPlan
    }

    fun setQuestionDisplayed(isQuestionDisplayed: Boolean) {
        editablePreference().isQuestionDisplayed = isQuestionDisplayed
    }

    fun setTestingMethod(testingMethod: TestingMethod) {
        editablePreference().testingMethod = testingMethod
    }

    fun setCardInversion(cardInversion: CardInversion) {
        editablePreference().cardInversion = cardInversion
    }

    fun setTimerSeconds(seconds: Int) {
        editablePreference().timeForAnswer = seconds
    }

    /**
     * Puts the deck on the preset with this id: a shared preset, or the default (id 0).
     */
    fun selectPreset(presetId: Long) {
        val preset = globalState.sharedExercisePreferences.firstOrNull { it.ownerId == presetId }
            ?: Card2.default.takeIf { it.ownerId == presetId }
            ?: return
        deck().exercisePreference = preset
    }

    /**
     * Removes a shared preset; the decks that used it go back to the default.
     */
    fun deletePreset(presetId: Long) {
        globalState.decks.filter { it.exercisePreference.ownerId == presetId }
            .forEach { it.exercisePreference = Card2.default }
        globalState.sharedExercisePreferences =
            globalState.sharedExercisePreferences.filter { it.ownerId != presetId }.asReadOnly()
    }

    /**
     * Names the preference and makes it shared; a preference already shared is renamed.
     */
    fun createPresetForCard(preference: Card2, name: String) {
        preference.name = name
        if (globalState.sharedExercisePreferences.none { it.ownerId == preference.ownerId }) {
            globalState.sharedExercisePreferences = globalState.sharedExercisePreferences + preference
        }
    }

    /**
     * A new shared preset with the deck's current settings, selected for the deck.
     */
    fun createSharedPreset(name: String) {
        val current = deck().exercisePreference
        val preset = Card2(
            CardUtils.generateId(),
            name,
            current.randomOrder,
            current.pronunciation.copy(),
            current.cardInversion,
            current.isQuestionDisplayed,
            current.testingMethod,
            current.intervalScheme?.copy(),
            current.grading.copy(),
            current.timeForAnswer,
            current.pronunciationPlan.copy(),
        )
        globalState.sharedExercisePreferences = globalState.sharedExercisePreferences + preset
        deck().exercisePreference = preset
    }
}
