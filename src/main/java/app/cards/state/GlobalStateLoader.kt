/*
 * Reads each settings table into a map keyed by row id, then assembles objects bottom-up.
 * Pronunciations, plans, gradings and interval schemes come first, exercise preferences are built
 * from those, cards are grouped by deck, and decks, deck lists and shared preferences come last.
 * The order matters because each step looks up earlier maps with getValue, which throws
 * NoSuchElementException when a referenced id has no row. Plain settings are read by key and
 * parsed, and missing keys fall back to defaults.
 */
package app.cards.state

import app.AppDatabase
import app.cards.Card
import app.cards.Card2
import app.cards.CardSettings
import app.cards.Deck
import app.cards.DeckGroup
import app.cards.GlobalState
import app.cards.GradeRecord
import app.cards.GradeSettings
import app.cards.IntervalSchedule
import app.cards.PronunciationSchedule
import app.db.AppGraphBuilder
import app.diff.ReadOnlyList
import app.quiz.hint.CardFilter
import app.settings.sync.CardFilterChangeHandler

/**
 * Builds the GlobalState from the rows the change handlers write. Rows referred to by id become
 * one shared instance, so decks that use the same preset share its Card2.
 */
class GlobalStateLoader(private val database: AppDatabase) {

    /**
     * Each query runs once with executeAsList, so every table is read fully into memory before
     * GlobalState is built.
     */
    fun load(): GlobalState {
        val pronunciations = database.pronunciationQueries.selectPronunciations().executeAsList()
            .associate {
                it.id to CardSettings(
                    it.id,
                    it.questionLanguage,
                    it.questionAutoSpeaking,
                    it.answerLanguage,
                    it.answerAutoSpeaking,
                    it.speakTextInBrackets
                )
            }
        val plans = database.pronunciationPlanQueries.selectPlans().executeAsList()
            .associate { it.id to PronunciationSchedule(it.id, it.pronunciationEvents) }
        val gradings = database.gradingQueries.selectAll().executeAsList()
            .associate {
                it.id to GradeSettings(
                    it.id,
                    it.onFirstCorrectAnswer,
                    it.onFirstWrongAnswer,
                    it.askAgain,
                    it.onRepeatedCorrectAnswer,
                    it.onRepeatedWrongAnswer
                )
            }
        // Interval rows are grouped under their scheme id. A scheme with no interval rows gets an
        // empty list through orEmpty().
        val intervals = database.intervalQueries.selectAll().executeAsList()
            .groupBy({ it.intervalSchemeId }, { GradeRecord(it.id, it.grade, it.value) })
        // The elements from selectAll serve as the map keys and are matched against the keys of
        // intervals. Preferences later look schemes up by intervalSchemeId.
        val intervalSchemes = database.intervalSchemeQueries.selectAll().executeAsList()
            .associateWith { IntervalSchedule(it, ReadOnlyList(intervals[it].orEmpty())) }

        // A null intervalSchemeId leaves the preference without a scheme. Every other id it refers
        // to must have a row, or getValue throws.
        val preferences = database.exercisePreferenceQueries.selectAll().executeAsList()
            .associate {
                it.id to Card2(
                    it.id,
                    it.name,
                    it.randomOrder,
                    pronunciations.getValue(it.pronunciationId),
                    it.cardInversion,
                    it.isQuestionDisplayed,
                    it.testingMethod,
                    it.intervalSchemeId?.let(intervalSchemes::getValue),
                    gradings.getValue(it.gradingId),
                    it.timeForAnswer,
                    plans.getValue(it.pronunciationPlanId)
                )
            }

        // Each deck's cards in the order of their stored position.
        val cards = database.cardQueries.selectAll().executeAsList()
            .sortedBy { it.ordinal }
            .groupBy({ it.deckId }, {
                Card(it.id, it.question, it.answer, it.lap, it.learned, it.grade, it.lastTestedAt)
            })
        // A deck with no card rows gets an empty list. Decks with the same exercisePreferenceId
        // receive the same Card2 instance.
        val decks = database.deckQueries.selectAll().executeAsList().map {
            Deck(
                it.id,
                it.name,
                ReadOnlyList(cards[it.id].orEmpty()),
                preferences.getValue(it.exercisePreferenceId),
                it.lastTestedAt,
                it.pinned
            )
        }
        // Deck lists keep only deck ids here and are not linked to the Deck objects above.
        val deckLists = database.deckListQueries.selectAll().executeAsList()
            .map { DeckGroup(it.id, it.name, it.color, it.deckIds) }
        // Each shared id is mapped to the instance already held by the decks that use it. An id
        // that has no preference row makes getValue throw.
        val sharedPreferences = database.sharedExercisePreferenceQueries.selectExercisePreferences()
            .executeAsList()
            .map(preferences::getValue)

        // Settings keys as ProfileChangeHandler writes them: 7 for ZennoNo, 16 for the laps.
        val settings = database.settingsQueries.getByIds(listOf(7L, 16L)).executeAsList()
            .associate { it.key to it.value }

        // Missing keys fall back to ZennoNo off and one lap. toBoolean() reads any text other than
        // "true", in any case, as false, while toInt() throws on text that is not a number.
        return GlobalState(
            ReadOnlyList(decks),
            ReadOnlyList(deckLists),
            ReadOnlyList(sharedPreferences),
            loadCardFilter(CardFilterChangeHandler.EXERCISE_FILTER_ID),
            loadCardFilter(CardFilterChangeHandler.AUTOPLAY_FILTER_ID),
            settings[7L]?.toBoolean() ?: false,
            settings[16L]?.toInt() ?: 1
        )
    }

    /**
     * A filter with nothing stored takes every card: no limit, grades 0 to 6, no time bounds.
     */
    private fun loadCardFilter(filterId: Long): CardFilter {
        // As the reads below use them, index 0 holds the card limit, index 1 the grade range, and
        // indexes 2 and 3 the two date-time spans.
        val keys = CardFilterChangeHandler.keysOf(filterId)
        val values = database.settingsQueries.getByIds(keys).executeAsList()
            .associate { it.key to it.value }
        // A stored "2..5" splits into "2" and "5" and becomes the range 2..5. Text without ".."
        // leaves a one-element list, and destructuring it throws.
        val gradeRange = values[keys[1]]?.split("..")?.let { (first, last) -> first.toInt()..last.toInt() }
        // Each span is decoded only when its key has a value; otherwise it stays null.
        return CardFilter(
            filterId,
            values[keys[0]]?.toInt() ?: -1,
            gradeRange ?: 0..6,
            values[keys[2]]?.let(AppGraphBuilder.dateTimeSpanAdapter::decode),
            values[keys[3]]?.let(AppGraphBuilder.dateTimeSpanAdapter::decode)
        )
    }
}
