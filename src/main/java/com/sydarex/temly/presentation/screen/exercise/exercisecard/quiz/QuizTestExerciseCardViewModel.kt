/*
 * Turns one quiz card, replaceable through setExerciseCard, into the flows a card screen observes:
 * the prompt with its answer variants, display and answer flags, an expiry flag, a label and a
 * status for each variant. Every flow starts from exerciseCardFlow through flatMapLatest, so a new
 * card cancels the inner subscriptions to the old one and subscribes to the new one. Each flow
 * drops repeated values and runs its upstream on Dispatchers.Default. label is built from
 * isLearned and isExpiredAndIncorrect, not read from the card.
 */
package com.sydarex.temly.presentation.screen.exercise.exercisecard.quiz

import app.cards.Card
import app.quiz.hint.ExerciseCard.Base
import app.quiz.hint.CardFlow
import app.exercise.quiz.event.QuizCardContent
import com.sydarex.temly.presentation.screen.exercise.exercisecard.CardLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class QuizTestExerciseCardViewModel(initialExerciseCard: CardFlow) {

    /**
     * As a StateFlow, setting a card equal to the current one emits nothing, so the flows below
     * are not rebuilt.
     */
    private val exerciseCardFlow: MutableStateFlow<CardFlow> = MutableStateFlow(initialExerciseCard)

    fun setExerciseCard(exerciseCard: CardFlow) {
        exerciseCardFlow.value = exerciseCard
    }

    val question: Flow<QuizCardContent> =
        exerciseCardFlow
            .flatMapLatest { exerciseCard ->
                exerciseCard.base
                    .flowOf(Base::isInverted)
                    .flatMapLatest { isInverted ->
                        // An inverted card swaps question and answer for the card and its variants
                        val questionFlow =
                            exerciseCard.base.card.flowOfProperty(if (isInverted) Card::answer else Card::question)

                        // Every variant slot becomes one flow, and an empty slot becomes
                        // flowOf(null), so the list keeps its length and each position still
                        // matches the variantIndex used by variantStatus.
                        val variantsFlow =
                            exerciseCard.variants
                                .map {
                                    // Variants show the side opposite the prompt: inverted cards
                                    // prompt with the answer and offer questions as choices.
                                    it?.flowOfProperty(if (isInverted) Card::question else Card::answer)
                                        ?: flowOf(null)
                                }
                                .let { variants ->
                                    combine(flows = *variants.toTypedArray(), transform = Array<String?>::toList)
                                }

                        // Emits only after both the prompt and every variant have produced a
                        // value, then again on any change.
                        combine(questionFlow, variantsFlow) { question, variants ->
                            QuizCardContent(question = question, variants = variants)
                        }
                    }
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    val isQuestionDisplayed: Flow<Boolean> =
        exerciseCardFlow
            .flatMapLatest { exerciseCard ->
                exerciseCard.base.flowOf(Base::isQuestionDisplayed)
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * Any non-null result counts as answered, so both a right and a wrong answer give true.
     */
    val isAnswered: Flow<Boolean> =
        exerciseCardFlow
            .flatMapLatest { exerciseCard ->
                exerciseCard.base.flowOf(Base::isAnswerCorrect)
            }
            .map { isAnswerCorrect ->
                isAnswerCorrect != null
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * An unanswered card counts as incorrect here: expired with null gives true, expired with
     * false gives true, and expired with true gives false.
     */
    val isExpiredAndIncorrect: Flow<Boolean> =
        exerciseCardFlow
            .flatMapLatest { exerciseCard ->
                combine(
                    flow = exerciseCard.base.flowOf(Base::isExpired),
                    flow2 = exerciseCard.base.flowOf(Base::isAnswerCorrect),
                    transform = { isExpired, isAnswerCorrect ->
                        isExpired && (isAnswerCorrect != true)
                    },
                )
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    val isLearned: Flow<Boolean> =
        exerciseCardFlow
            .flatMapLatest { exerciseCard ->
                exerciseCard.base.card.flowOfProperty(Card::isLearned)
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * Learned wins over Expired, so a learned card that also expired without a correct answer
     * shows Learned.
     */
    val label: Flow<CardLabel?> =
        combine(isLearned, isExpiredAndIncorrect) { isLearned, isExpired ->
            if (isLearned) {
                CardLabel.Learned
            } else if (isExpired) {
                CardLabel.Expired
            } else {
                null
            }
        }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * variantIndex must lie inside the variants list, or the indexing below throws inside the
     * flow. The status is recomputed only when isAnswerCorrect changes. Owner ids and
     * selectedVariantIndex are read at that moment rather than observed.
     */
    fun variantStatus(variantIndex: Int): Flow<VariantStatus> =
        exerciseCardFlow
            .flatMapLatest { exerciseCard ->
                exerciseCard.base.flowOf(Base::isAnswerCorrect).map { isAnswerCorrect ->
                    val isAnswered = isAnswerCorrect != null

                    val variantCardId = exerciseCard.variants[variantIndex]?.ownerId
                    val baseCardId = exerciseCard.base.card.ownerId
                    val selectedVariantIndex = exerciseCard.selectedVariantIndex

                    // A variant is right when its owner id equals the base card's. After an
                    // answer, a right variant that was selected is Correct and an unselected one
                    // falls to the else branch. A wrong or empty variant is Wrong if selected and
                    // WrongButNotSelected otherwise.
                    when {
                        !isAnswered -> {
                            VariantStatus.WaitingForAnswer
                        }
                        (variantCardId != null) && (variantCardId == baseCardId) && (variantIndex == selectedVariantIndex) -> {
                            VariantStatus.Correct
                        }
                        (variantCardId == null) || (variantCardId != baseCardId) -> {
                            if ((selectedVariantIndex != null) && (variantIndex == selectedVariantIndex)) {
                                VariantStatus.Wrong
                            } else {
                                VariantStatus.WrongButNotSelected
                            }
                        }
                        else -> {
                            VariantStatus.CorrectButNotSelected
                        }
                    }
                }
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)
}
