/*
 * Exposes a card filter's state as flows for a screen: the matching card count, the limit, the
 * grade range and the last-tested bounds, all read from the filter held in global state.
 */
package com.sydarex.temly.presentation.screen.cardfilterforexercise

import app.cards.GlobalState
import app.quiz.hint.CardFilter
import app.quiz.hint.DeckSession
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CardFilterForExerciseViewModel(private val exerciseStateCreator: DeckSession,
                                     private val globalState: GlobalState) {

    /**
     * This is read anew on each access, but the flows below are built once at construction and
     * stay tied to the filter present then.
     */
    private val exerciseState: CardFilter
        get() = globalState.cardFilter

    /**
     * Recounts through the session on every filter change and drops repeats, so an unchanged count
     * emits once.
     */
    val cardCount: Flow<Int> = exerciseState.changes().map {
        exerciseStateCreator.countCards()

    }.distinctUntilChanged()

    val limit: Flow<Int> = exerciseState.observe(CardFilter::limit)

    // Runs from 0 to the highest card grade, the filter's upper bound or 6, whichever is largest.
    val gradeRange: IntRange = IntRange(0, Integer.max(
            exerciseStateCreator.state.decks.flatMap { it.cards }.map { it.grade }.maxOrNull() ?: 0,
            Integer.max(exerciseState.gradeRange.last, 6)))

    val gradeRangeFlow: Flow<IntRange> = exerciseState.observe(CardFilter::gradeRange)

    /**
     * A null span stays null, and any other span is converted for display.
     */
    val lastTestedFrom: Flow<DisplayedInterval?> = exerciseState.observe(CardFilter::lastTestedFromTimeAgo).map { it?.let { it1 -> DisplayedInterval.fromDateTimeSpan(it1) } }

    val lastTestedTo: Flow<DisplayedInterval?> = exerciseState.observe(CardFilter::lastTestedToTimeAgo).map { it?.let { it1 -> DisplayedInterval.fromDateTimeSpan(it1) } }
}
