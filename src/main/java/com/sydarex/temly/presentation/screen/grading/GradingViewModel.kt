/*
 * Turns a deck's grading settings and the grading screen's state into the flows the screen and its
 * choice dialog read. The settings are reached through the deck's exercise preference, so
 * replacing either object re-subscribes to the new one, and each setting flow emits only when its
 * value changes. The dialog's choices follow the screen state's dialog purpose: each purpose picks
 * one setting flow and lists every value of that setting's enum, the current one selected, and no
 * purpose gives an empty list.
 */
package com.sydarex.temly.presentation.screen.grading

import app.cards.Card2
import app.cards.Deck
import app.cards.GradeSettings
import app.deck.settings.DeckSettings
import app.grading.GradeChangeItem
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer
import com.sydarex.temly.presentation.screen.grading.GradingScreenState.DialogPurpose
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The grading of the deck's settings as the grading screen and its choice dialog show it.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class GradingViewModel(
    model: DeckSettings.State,
    private val screenState: GradingScreenState,
) {
    /**
     * flatMapLatest drops the old preference's grading once the deck's exercise preference is
     * replaced, so no value comes from a stale object.
     */
    private val grading: Flow<GradeSettings> = model.deck.flowOfProperty(Deck::exercisePreference)
        .flatMapLatest { it.flowOfProperty(Card2::grading) }

    /**
     * Shared by the five setting flows: follows the read property of whichever GradeSettings is
     * current and drops repeats, so a new GradeSettings with the same askAgain emits nothing.
     */
    private fun <T> gradingValue(read: (GradeSettings) -> Flow<T>): Flow<T> =
        grading.flatMapLatest(read).distinctUntilChanged()

    val tip: Flow<Tip?> = screenState.flowOfProperty(GradingScreenState::tip)

    val firstCorrectAnswerGradeChange = gradingValue { it.flowOfProperty(GradeSettings::onFirstCorrectAnswer) }

    val firstWrongAnswerGradeChange = gradingValue { it.flowOfProperty(GradeSettings::onFirstWrongAnswer) }

    val askAgain = gradingValue { it.flowOfProperty(GradeSettings::askAgain) }

    val repeatedCorrectAnswerGradeChange = gradingValue { it.flowOfProperty(GradeSettings::onRepeatedCorrectAnswer) }

    val repeatedWrongAnswerGradeChange = gradingValue { it.flowOfProperty(GradeSettings::onRepeatedWrongAnswer) }

    fun dialogPurposes(): Flow<DialogPurpose?> = screenState.flowOfProperty(GradingScreenState::dialogPurpose)

    /**
     * The choices of the open dialog: every grade change of its kind, the current one selected.
     */
    fun gradeChangeItems(
        correctAnswerText: (GradeChangeOnCorrectAnswer) -> String,
        wrongAnswerText: (GradeChangeOnWrongAnswer) -> String,
    ): Flow<List<GradeChangeItem>> = dialogPurposes().flatMapLatest { purpose ->
        when (purpose) {
            DialogPurpose.ToChangeGradingOnFirstCorrectAnswer ->
                correctAnswerItems(firstCorrectAnswerGradeChange, correctAnswerText)
            DialogPurpose.ToChangeGradingOnFirstWrongAnswer ->
                wrongAnswerItems(firstWrongAnswerGradeChange, wrongAnswerText)
            DialogPurpose.ToChangeGradingOnRepeatedCorrectAnswer ->
                correctAnswerItems(repeatedCorrectAnswerGradeChange, correctAnswerText)
            DialogPurpose.ToChangeGradingOnRepeatedWrongAnswer ->
                wrongAnswerItems(repeatedWrongAnswerGradeChange, wrongAnswerText)
            // No dialog is open; changing the purpose cancels the previous item flow through
            // flatMapLatest.
            null -> flowOf(emptyList())
        }
    }

    /**
     * Rebuilds the whole list in enum declaration order on each change; exactly one item is
     * selected, the one equal to current.
     */
    private fun correctAnswerItems(
        selected: Flow<GradeChangeOnCorrectAnswer>,
        text: (GradeChangeOnCorrectAnswer) -> String,
    ): Flow<List<GradeChangeItem>> = selected.map { current ->
        GradeChangeOnCorrectAnswer.values().map { GradeChangeItem(it, text(it), it == current) }
    }

    /**
     * The wrong-answer twin of correctAnswerItems, separate because the two enums are distinct
     * types.
     */
    private fun wrongAnswerItems(
        selected: Flow<GradeChangeOnWrongAnswer>,
        text: (GradeChangeOnWrongAnswer) -> String,
    ): Flow<List<GradeChangeItem>> = selected.map { current ->
        GradeChangeOnWrongAnswer.values().map { GradeChangeItem(it, text(it), it == current) }
    }
}
