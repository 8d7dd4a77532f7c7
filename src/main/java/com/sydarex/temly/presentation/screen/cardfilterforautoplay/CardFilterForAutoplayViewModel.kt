package com.sydarex.temly.presentation.screen.cardfilterforautoplay

import app.core.ui.mvp.screen.filter.AutoplayFilterState
import app.quiz.hint.CardFilter
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * What the card filter for autoplay shows: the number of matching cards, the kinds switched on,
 * the grade range and the last-tested bounds.
 */
class CardFilterForAutoplayViewModel(private val state: AutoplayFilterState) {

    fun matchingCardsCount(): Flow<Int> =
        combine(state.flow(), state.filter.changes()) { _, _ -> state.matchingCards().size }.distinctUntilChanged()

    fun availableForExercise(): Flow<Boolean> = state.observe(AutoplayFilterState::isAvailableForExerciseIncluded)

    fun awaitingCards(): Flow<Boolean> = state.observe(AutoplayFilterState::isAwaitingIncluded)

    fun learnedCards(): Flow<Boolean> = state.observe(AutoplayFilterState::isLearnedIncluded)

    // From 0 to the highest card grade, the filter's upper bound or 6, whichever is largest.
    fun gradeRange(): IntRange = 0..maxOf(
        state.decks.flatMap { it.cards }.maxOfOrNull { it.grade } ?: 0,
        state.filter.gradeRange.last,
        6,
    )

    fun gradeRangeFlow(): Flow<IntRange> = state.filter.observe(CardFilter::gradeRange)

    fun lastTestedFrom(): Flow<DisplayedInterval?> =
        state.filter.observe(CardFilter::lastTestedFromTimeAgo).map { it?.let(DisplayedInterval::from) }

    fun lastTestedTo(): Flow<DisplayedInterval?> =
        state.filter.observe(CardFilter::lastTestedToTimeAgo).map { it?.let(DisplayedInterval::from) }
}
