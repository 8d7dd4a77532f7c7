/*
 * Exposes, for the card with cardId, flows of its question, answer, learned flag and a status
 * label, all taken from the editable-card list in the RalreTec config. Each field flow follows the
 * latest matching card through flatMapLatest, so a replaced card object in the list becomes the
 * new source. The label depends on the session type: deck sessions flag duplicates, playing
 * sessions mark new, current or found cards, and other types emit null.
 */
package com.sydarex.temly.presentation.screen.ralretec.qaeditor

import app.cards.Card
import app.ralretec.RalreTec
import app.ralretec.DeckSession
import app.ralretec.EditableCard
import app.ralretec.PlayingRalreTec
import app.quiz.hint.Exercise
import app.quiz.hint.ExerciseCard
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerItem
import com.sydarex.temly.presentation.screen.ralretec.EditableCardLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class QAEditorViewModel(
    private val cardId: Long,
    ralreTec: RalreTec,
) {
    /**
     * Emits only while a card with cardId is in the list; if it is missing, nothing is emitted and
     * downstream flows keep their last values.
     */
    private val editableCards = ralreTec.config.watch(RalreTec.DeckSessionConfig::editableCards)
        .map { it.find { card -> card.card.id == cardId } }
        .filterNotNull()

    private val questionFlow: Flow<String> = editableCards
        .flatMapLatest { it.watch(EditableCard::question) }

    private val answerFlow: Flow<String> = editableCards
        .flatMapLatest { it.watch(EditableCard::answer) }

    private val isLearnedFlow: Flow<Boolean> = editableCards
        .flatMapLatest { it.watch(EditableCard::isLearned) }

    /**
     * Deck example: question " Hi" and answer "a" with another card holding "Hi " and "a" gives
     * DUPLICATED, while both fields empty or no match gives null. The other cards are read when
     * this card's text emits, so edits to them alone do not emit a new label.
     */
    private val label: Flow<EditableCardLabel?> = when (ralreTec) {
        is DeckSession -> combine(
            questionFlow,
            answerFlow,
        ) { question, answer ->
            if (question.isEmpty() && answer.isEmpty()) return@combine null
            // Another card with the same trimmed question and answer marks this one as a duplicate
            ralreTec.config.editableCards
                .any { it.card.id != cardId && question.trim() == it.question.trim() && answer.trim() == it.answer.trim() }
                .takeIf { it }
                ?.let { EditableCardLabel.DUPLICATED }
        }

        is PlayingRalreTec -> when {
            // NEW is checked first, so a blank card is labelled NEW even if it is the current
            // exercise item.
            ralreTec.exercise != null -> editableCards.map { editableCard ->
                when {
                    editableCard.card.isNew -> EditableCardLabel.NEW
                    editableCard.card.isCurrentInExercise(ralreTec.exercise) -> EditableCardLabel.CURRENT_IN_EXERCISE
                    else -> EditableCardLabel.FOUND
                }
            }

            ralreTec.player != null -> editableCards.map { editableCard ->
                when {
                    editableCard.card.isNew -> EditableCardLabel.NEW
                    editableCard.card.isCurrentInPlayer(ralreTec.player) -> EditableCardLabel.CURRENT_IN_PLAYER
                    else -> EditableCardLabel.FOUND
                }
            }

            else -> flowOf(null)
        }


        else -> flowOf(null)
    }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)

    /**
     * Expects the entry at state.index to be an ExerciseCard and compares ids with its item's
     * card.
     */
    private fun Card.isCurrentInExercise(exercise: Exercise): Boolean {
        val state = exercise.exerciseQuestionState
        val currentItem = (state.cards[state.index] as ExerciseCard)
            .item.card
        return id == currentItem.id
    }

    private fun Card.isCurrentInPlayer(player: PlayerEditor): Boolean {
        val state = player.exerciseQuestionState
        return id == (state.items[state.index] as PlayerItem)
            .card.id
    }

    /**
     * Whitespace-only text counts as blank, so such a card is treated as new.
     */
    private val Card.isNew: Boolean
        get() = question.isBlank() && answer.isBlank()

    /**
     * Returns the same shared flow instance on every call, computed on Dispatchers.Default with
     * repeated labels dropped.
     */
    fun getLabel(): Flow<EditableCardLabel?> = label

    fun getAnswer(): Flow<String> = answerFlow

    fun getQuestion(): Flow<String> = questionFlow

    fun isLearned(): Flow<Boolean> = isLearnedFlow
}
