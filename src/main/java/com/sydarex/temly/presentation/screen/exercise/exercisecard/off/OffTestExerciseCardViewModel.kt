/*
 * Turns one OffCard, held in a replaceable StateFlow, into flows for the UI: the card's display
 * state, whether the question side is shown, an expired-but-not-correct flag, the learned flag,
 * and a label built from the last two. Every flow except label reads the current card through
 * flatMapLatest, so swapping the card drops the old card's updates. All five flows skip repeated
 * equal values and run their upstream work on Dispatchers.Default.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard.off

import app.cards.Card
import app.quiz.hint.OffCard
import app.quiz.hint.ExerciseCard.Base
import app.exercise.card.event.CardState.AnsweredCard
import app.exercise.card.event.CardState.UnansweredCard
import app.exercise.card.event.CardState.UnansweredCardWithHint
import com.sydarex.temly.presentation.screen.exercise.exercisecard.CardLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn

class OffTestExerciseCardViewModel(initialExerciseCard: OffCard) {

    private val exerciseCard = MutableStateFlow(initialExerciseCard)

    /**
     * Question and answer come from the inner card and the other three values from base; combine
     * emits only once all five have produced a value, then again on any change.
     */
    val cardState = exerciseCard.flatMapLatest { card ->
        combine(
            card.base.card.select(Card::question),
            card.base.card.select(Card::answer),
            card.base.observe(Base::isInverted),
            card.base.observe(Base::hint),
            card.base.observe(Base::isAnswerCorrect),
        ) { question, answer, isInverted, hint, isAnswerCorrect ->
            // An inverted card shows the answer side as its question
            val displayedQuestion = if (isInverted) answer else question
            val displayedAnswer = if (isInverted) question else answer

            when {
                // Branch order sets precedence: once isAnswerCorrect is non-null, the card shows
                // both sides and any hint is dropped; a hint appears only while it is still null.
                isAnswerCorrect != null -> AnsweredCard(displayedQuestion, displayedAnswer)
                hint != null -> UnansweredCardWithHint(displayedQuestion, hint)
                else -> UnansweredCard(displayedQuestion)
            }
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    val questionDisplayed = exerciseCard
        .flatMapLatest { it.base.observe(Base::isQuestionDisplayed) }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)

    val expiredWrong = exerciseCard.flatMapLatest { card ->
        combine(
            card.base.observe(Base::isExpired),
            card.base.observe(Base::isAnswerCorrect),
        ) { isExpired, isAnswerCorrect ->
            isExpired && isAnswerCorrect != true
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    val learned = exerciseCard.flatMapLatest { it.base.card.select(Card::isLearned) }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)
    val label = combine(learned, expiredWrong) { isLearned, isExpiredWrong ->
        when {
            // A card that is both learned and expired-wrong gets Learned.
            isLearned -> CardLabel.Learned
            isExpiredWrong -> CardLabel.Expired
            else -> null
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    fun setExerciseCard(exerciseCard: OffCard) {
        // StateFlow ignores a value equal to the current one, so passing an equal card causes no
        // re-subscription.
        this.exerciseCard.value = exerciseCard
    }
}
