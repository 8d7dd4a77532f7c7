/*
 * Turns one entry-exercise card, which can be swapped at runtime, into flows for the UI: the
 * prompt to show, question visibility, retry availability, learned state, pending-answer state and
 * a label. Each public flow derives from cardState through flatMapLatest, so replacing the card
 * drops the old card's field subscriptions and follows the new card's fields. Every flow
 * suppresses repeated values with distinctUntilChanged and runs its mapping on
 * Dispatchers.Default.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard.entry

import app.cards.Card
import app.quiz.hint.ExerciseCard
import app.quiz.hint.EntryFlow
import app.exercise.question.card.model.QuizCard
import com.sydarex.temly.presentation.screen.exercise.exercisecard.CardLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn

class EntryTestExerciseCardViewModel(initialExerciseCard: EntryFlow) {

    /**
     * A StateFlow ignores assignment of an equal value, so setting an equal card again triggers no
     * re-subscription.
     */
    private val cardState = MutableStateFlow(initialExerciseCard)

    /**
     * Any change among the five selected fields recomputes the prompt; an inverted card shows its
     * answer as the prompt.
     */
    val promptState: Flow<QuizCard> = cardState.flatMapLatest { card ->
        combine(
            card.base.card.select(Card::question),
            card.base.card.select(Card::answer),
            card.base.select(ExerciseCard.Base::isInverted),
            card.base.select(ExerciseCard.Base::hint),
            card.base.select(ExerciseCard.Base::isAnswerCorrect),
        ) { question, answer, isInverted, hint, isAnswerCorrect ->
            val questionToPresent = if (isInverted) {
                answer
            } else {
                question
            }

            // Null means the card has not been answered yet; in that case a non-null hint picks
            // the hint variant.
            when (isAnswerCorrect) {
                null -> when {
                    hint != null -> {
                        QuizCard.UnansweredCardWithHint(questionToPresent, hint = hint)
                    }
                    else -> {
                        QuizCard.UnansweredCard(questionToPresent)
                    }
                }
                else -> {
                    // a wrong answer always shows something, a blank placeholder if nothing was entered
                    val selectedAnswer = if (isAnswerCorrect == true) {
                        null
                    } else {
                        // Only a wrong answer carries the entered text; for example, a wrong
                        // answer with an entered "" becomes two spaces.
                        card.selectedAnswer?.takeIf { it.isNotEmpty() } ?: "  "
                    }

                    QuizCard.AnsweredCard(
                        question = questionToPresent,
                        wrongAnswer = selectedAnswer,
                        correctAnswer = if (!isInverted) {
                            // The correct answer is whichever side is not the prompt: with
                            // question "cat", answer "gato" and inversion, the prompt is "gato"
                            // and the correct answer is "cat".
                            answer
                        } else {
                            question
                        }
                    )
                }
            }
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    val isQuestionDisplayed: Flow<Boolean> = cardState.flatMapLatest { card ->
        card.base.select(ExerciseCard.Base::isQuestionDisplayed)
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    /**
     * Null counts as not correct, so an expired, unanswered card still allows a retry.
     */
    val isRetryAvailable: Flow<Boolean> = cardState.flatMapLatest { card ->
        combine(
            card.base.select(ExerciseCard.Base::isExpired),
            card.base.select(ExerciseCard.Base::isAnswerCorrect),
        ) { isExpired, isAnswerCorrect -> isExpired && isAnswerCorrect != true }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    val isLearned: Flow<Boolean> = cardState.flatMapLatest { card -> card.base.card.select(Card::isLearned) }
        .distinctUntilChanged().flowOn(Dispatchers.Default)

    /**
     * A learned card is never pending, even when it has not been answered.
     */
    val isAnswerPending: Flow<Boolean> = cardState.flatMapLatest { card ->
        combine(
            card.base.select(ExerciseCard.Base::isAnswerCorrect),
            isLearned,
        ) { isAnswerCorrect, isLearned ->
            // if isAnswerCorrect is null then card not answered yet
            isAnswerCorrect == null && !isLearned
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    /**
     * The second value is isRetryAvailable, not raw expiry, so an expired but correctly answered
     * card gets no label; Learned wins over Expired.
     */
    val label: Flow<CardLabel?> = combine(
        isLearned,
        isRetryAvailable,
    ) { isLearned, isExpired ->
        when {
            isLearned -> CardLabel.Learned
            isExpired -> CardLabel.Expired
            else -> null
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    fun updateExerciseCard(exerciseCard: EntryFlow) {
        cardState.value = exerciseCard
    }
}
