/*
 * Exposes a manual exercise card to the screen as flows derived from whichever card is currently
 * held in exerciseCardState. Each flow uses flatMapLatest to observe the newest card's properties,
 * so calling setExerciseCard drops the old card's streams and starts following the new one.
 * Repeated values are filtered out, and the upstream work runs on Dispatchers.Default. The label
 * flow is built from the learned and expired flows rather than from the card itself.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard.manual

import app.cards.Card
import app.diff.share
import app.quiz.hint.ExerciseCard
import app.quiz.hint.ManualCard
import app.exercise.card.event.CardState
import com.sydarex.temly.presentation.screen.exercise.exercisecard.CardLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn

class ManualTestExerciseCardViewModel(initialExerciseCard: ManualCard) {

  /**
   * This holds the current card for every derived flow, starting with the constructor's card; a
   * new value replaces it everywhere, but setting an equal card emits nothing because a StateFlow
   * skips equal values.
   */
  private val exerciseCardState: MutableStateFlow<ManualCard> =
    MutableStateFlow(initialExerciseCard)

  fun setExerciseCard(exerciseCard: ManualCard) {
    exerciseCardState.value = exerciseCard
  }

  private val cardContentState: Flow<CardState> = exerciseCardState
    .flatMapLatest { exerciseCard ->
      combine(
        exerciseCard.base.card
          .observe(Card::question),
        exerciseCard.base.card
          .observe(Card::answer),
        exerciseCard.base
          .observe(ExerciseCard.Base::isInverted),
        exerciseCard.base
          .observe(ExerciseCard.Base::hint),
        exerciseCard.base
          .observe(ExerciseCard.Base::isAnswerCorrect)
      ) { cardQuestion, cardAnswer, isInverted, hint, isAnswerCorrect ->
        // An inverted card shows its answer side as the question.
        val question = if (!isInverted) cardQuestion else cardAnswer
        val answer = if (!isInverted) cardAnswer else cardQuestion
        // The order matters: an answered card shows both sides even if a hint exists, and a hint
        // shows only while isAnswerCorrect is null, so isAnswerCorrect = false with a hint set
        // still gives AnsweredCard.
        when {
          isAnswerCorrect != null -> CardState.AnsweredCard(question = question, answer = answer)
          hint != null -> CardState.UnansweredCardWithHint(question = question, hint = hint)
          else -> CardState.UnansweredCard(question = question)
        }
      }
    }
    .distinctUntilChanged()
    .flowOn(Dispatchers.Default)

  val cardContent: Flow<CardState> =
    cardContentState

  private val questionDisplayedState: Flow<Boolean> = exerciseCardState
    .flatMapLatest { exerciseCard ->
      exerciseCard
        .base
        .observe(ExerciseCard.Base::isQuestionDisplayed)
    }
    .distinctUntilChanged()
    .flowOn(Dispatchers.Default)

  val questionDisplayed: Flow<Boolean> =
    questionDisplayedState

  private val answerCorrectState: Flow<Boolean?> = exerciseCardState
    .flatMapLatest { exerciseCard ->
      exerciseCard
        .base
        .observe(ExerciseCard.Base::isAnswerCorrect)
    }
    .distinctUntilChanged()
    .flowOn(Dispatchers.Default)

  val answerCorrect: Flow<Boolean?> =
    answerCorrectState

  private val expiredState: Flow<Boolean> = exerciseCardState
    .flatMapLatest { exerciseCard ->
      exerciseCard
        .base
        .observe(ExerciseCard.Base::isExpired)
    }
    .distinctUntilChanged()
    .share()
    .flowOn(Dispatchers.Default)

  val expired: Flow<Boolean> =
    expiredState

  private val learnedState: Flow<Boolean> = exerciseCardState
    .flatMapLatest { exerciseCard ->
      exerciseCard
        .base
        .card
        .observe(Card::isLearned)
    }
    .distinctUntilChanged()
    .share()
    .flowOn(Dispatchers.Default)

  val learned: Flow<Boolean> =
    learnedState

  private val cardLabelState: Flow<CardLabel?> =
    combine(
      learnedState,
      expiredState,
    ) { learned, expired ->
      when {
        // Learned wins over expired, so a card that is both learned and expired is labelled
        // Learned, and one that is neither gets null, meaning no label.
        learned -> CardLabel.Learned
        expired -> CardLabel.Expired
        else -> null
      }
    }
      .distinctUntilChanged()
      .flowOn(Dispatchers.Default)

  val cardLabel: Flow<CardLabel?> =
    cardLabelState
}
