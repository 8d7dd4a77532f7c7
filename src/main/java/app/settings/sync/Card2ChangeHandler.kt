/*
 * Turns change events on an exercise preference into single-column updates on its row, and inserts
 * whole preferences through save. Both paths use the private save helpers. Each helper inserts a
 * child row only when its ownerId is absent, and it runs before the preference is pointed at that
 * id. Interval schemes hand their intervals to IntervalChangeHandler. Changes that are not
 * ValueChange, and properties not listed, are ignored.
 */
package app.settings.sync

import app.AppDatabase
import app.cards.Card2
import app.cards.CardSettings
import app.cards.GradeSettings
import app.cards.IntervalSchedule
import app.cards.PronunciationSchedule
import app.db.model.ExercisePreference
import app.db.model.Grading
import app.db.model.IntervalScheme
import app.db.model.PronunciationDb
import app.db.model.PronunciationPlanDb
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.pronunciation.sync.EventHandler
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod

/**
 * Writes exercise preference (Card2) changes into its ExercisePreferenceDb row. A new child
 * setting (pronunciation, intervals, grading, plan) gets its own row when it has none yet, and the
 * preference then refers to it by id.
 */
class Card2ChangeHandler(
    private val database: AppDatabase,
    private val intervalChangeHandler: IntervalChangeHandler
) : EventHandler {
    /**
     * Every update through these queries is keyed by the change's ownerId.
     */
    private val preferences = database.exercisePreferenceQueries

    override fun handle(change: Change) {
        // Only a value change carries one new value to write. Any other change leaves the row as
        // it is.
        if (change !is ValueChange<*>) return
        val id = change.ownerId

        // Each branch casts change.value to the property's type, so a value of another type throws
        // ClassCastException.
        when (change.prop) {
            Card2::name -> preferences.updateName(change.value as String, id)
            Card2::randomOrder -> preferences.updateRandomOrder(change.value as Boolean, id)
            Card2::pronunciation -> {
                val pronunciation = change.value as CardSettings
                // A pronunciation already stored under this ownerId keeps its old values. Only the
                // preference's reference to it is written.
                savePronunciation(pronunciation)
                preferences.updatePronunciationId(pronunciation.ownerId, id)
            }
            Card2::cardInversion -> preferences.updateCardInversion(change.value as CardInversion, id)
            Card2::isQuestionDisplayed -> preferences.updateQuestionDisplayed(change.value as Boolean, id)
            Card2::testingMethod -> preferences.updateTestingMethod(change.value as TestingMethod, id)
            Card2::intervalScheme -> {
                // A null scheme is stored as a null reference.
                val intervalScheme = change.value as IntervalSchedule?
                intervalScheme?.let(::saveIntervalScheme)
                preferences.updateIntervalSchemeId(intervalScheme?.ownerId, id)
            }
            Card2::grading -> {
                val grading = change.value as GradeSettings
                // As with pronunciation, an existing grading row is not updated, and only the id
                // changes.
                saveGrading(grading)
                preferences.updateGradingId(grading.ownerId, id)
            }
            Card2::timeForAnswer -> preferences.updateTimeForAnswer(change.value as Int, id)
            Card2::pronunciationPlan -> {
                val plan = change.value as PronunciationSchedule
                // An existing plan row is likewise left unchanged. The preference just points at
                // its ownerId.
                savePronunciationPlan(plan)
                preferences.updatePronunciationPlanId(plan.ownerId, id)
            }
            else -> {}
        }
    }

    /**
     * Inserts the preference with the rows it refers to. A preference already stored (a preset
     * shared with another deck) is left as it is, and so are child rows already stored.
     */
    fun save(preference: Card2) {
        // This is checked before any child is saved, so for an existing preference no child insert
        // runs at all.
        if (preferences.selectExists(preference.ownerId).executeAsOne()) return
        // The child rows are written before the preference row that refers to them.
        savePronunciation(preference.pronunciation)
        // A null scheme inserts nothing, and its id below is stored as null.
        preference.intervalScheme?.let(::saveIntervalScheme)
        saveGrading(preference.grading)
        savePronunciationPlan(preference.pronunciationPlan)
        preferences.insert(
            ExercisePreference(
                preference.ownerId,
                preference.name,
                preference.randomOrder,
                preference.pronunciation.ownerId,
                preference.cardInversion,
                preference.isQuestionDisplayed,
                preference.testingMethod,
                preference.intervalScheme?.ownerId,
                preference.grading.ownerId,
                preference.timeForAnswer,
                preference.pronunciationPlan.ownerId
            )
        )
    }

    private fun savePronunciation(pronunciation: CardSettings) {
        val queries = database.pronunciationQueries
        // executeAsOne expects exactly one result row from this existence query.
        if (queries.selectPronunciationExists(pronunciation.ownerId).executeAsOne()) return
        queries.insertPronunciation(
            PronunciationDb(
                pronunciation.ownerId,
                pronunciation.questionLanguage,
                pronunciation.questionAutoSpeaking,
                pronunciation.answerLanguage,
                pronunciation.answerAutoSpeaking,
                pronunciation.speakTextInBrackets
            )
        )
    }

    /**
     * Skipping an existing scheme also skips its intervals, so the intervals of a stored scheme
     * are not rewritten here.
     */
    private fun saveIntervalScheme(intervalScheme: IntervalSchedule) {
        val queries = database.intervalSchemeQueries
        if (queries.selectExists(intervalScheme.ownerId).executeAsOne()) return
        // The scheme row goes in first, and then its intervals are saved under the same ownerId.
        queries.insert(IntervalScheme(intervalScheme.ownerId))
        intervalChangeHandler.saveIntervals(intervalScheme.intervals, intervalScheme.ownerId)
    }

    private fun saveGrading(grading: GradeSettings) {
        val queries = database.gradingQueries
        if (queries.selectExists(grading.ownerId).executeAsOne()) return
        queries.insert(
            Grading(
                grading.ownerId,
                grading.onFirstCorrectAnswer,
                grading.onFirstWrongAnswer,
                grading.askAgain,
                grading.onRepeatedCorrectAnswer,
                grading.onRepeatedWrongAnswer
            )
        )
    }

    private fun savePronunciationPlan(plan: PronunciationSchedule) {
        val queries = database.pronunciationPlanQueries
        if (queries.selectPlanExists(plan.ownerId).executeAsOne()) return
        // The plan's pronunciation events are stored as one column of the plan row.
        queries.insertPlan(PronunciationPlanDb(plan.ownerId, plan.pronunciationEvents))
    }
}
