package com.sydarex.temly.presentation.screen.exercise

import app.cards.Card
import app.cards.GlobalState
import app.exercise.adapter.IntervalItem
import app.exercise.adapter.TimerState
import app.exercise.adapter.TtsSetting
import app.quiz.hint.ExerciseCard
import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

// The flows of the card an exercise screen shows, for the exercise and its example.

internal fun currentCardOf(cards: Flow<List<ExerciseCard>>, position: Flow<Int>): Flow<ExerciseCard> =
    combine(cards, position) { list, index -> list.getOrNull(index) }
        .filterNotNull()
        .distinctUntilChanged()

/**
 * The shown card's timer: none without a time for answer, or when [isCounted] is false.
 */
internal fun timerStateOf(currentCard: Flow<ExerciseCard>, globalState: GlobalState, isCounted: Boolean = true): Flow<TimerState> =
    currentCard.flatMapLatest { card ->
        if (card.base.timeForAnswer == 0 || !isCounted) {
            flowOf(TimerState.Initial)
        } else {
            combine(
                card.base.observe(ExerciseCard.Base::timeLeft),
                card.base.observe(ExerciseCard.Base::isExpired),
                globalState.observe(GlobalState::isZennoNoEnabled),
            ) { timeLeft, isExpired, isZennoNo -> HintStatusResolver.resolveTimerState(timeLeft, isExpired, isZennoNo) }
        }
    }.distinctUntilChanged()

/**
 * The intervals of the deck's grades, the card's grade marked; null when the deck sets none.
 */
internal fun intervalItemsOf(currentCard: Flow<ExerciseCard>): Flow<List<IntervalItem>?> =
    currentCard.flatMapLatest { card ->
        card.base.card.observe(Card::grade).map { grade ->
            card.base.deck.settings.intervalScheme?.intervals?.map { IntervalItem(it.grade, it.value, it.grade == grade) }
        }
    }

/**
 * What the speak button shows and why speech fails, for the side of the shown card that is spoken:
 * the question until the card is answered, then the answer, each in the language the deck sets.
 */
internal class SpeakingFlows(currentCard: Flow<ExerciseCard>, speaker: SpeakerImpl) {
    private val language = currentCard.flatMapLatest { card ->
        card.base.observe(ExerciseCard.Base::isAnswerCorrect).map { answer ->
            val pronunciation = card.base.deck.settings.pronunciation
            if ((answer != null) != card.base.isInverted) pronunciation.answerLanguage else pronunciation.questionLanguage
        }
    }.distinctUntilChanged()

    // No language status while the engine starts.
    private val languageStatus = language.flatMapLatest { locale ->
        speaker.getLanguageStatus(locale).map<SpeakerImpl.LanguageStatus, SpeakerImpl.LanguageStatus?> { it }.onStart { emit(null) }
    }

    private val status = speaker.state.observe(SpeakerImpl.SpeakerState::status)

    val speakingStatus: Flow<SpeakingStatus> =
        combine(status, languageStatus, speaker.state.observe(SpeakerImpl.SpeakerState::isSpeaking)) { s, l, speaking ->
            SpeakingStatusResolver.resolveSpeakingStatus(s, l, speaking)
        }.distinctUntilChanged()

    val speakError: Flow<TtsSetting?> =
        combine(status, language, languageStatus, speaker.state.observe(SpeakerImpl.SpeakerState::ttsEngine), speaker.state.observe(SpeakerImpl.SpeakerState::defaultLanguage)) { s, l, ls, engine, default ->
            SpeakerErrorMapper(s, l, ls, engine, default)
        }
}
