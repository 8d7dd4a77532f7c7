/*
 * Exposes the state of an exercise screen as Kotlin flows: the card list, the current card, score,
 * hints, interval options, text-to-speech status, timers, completion and key gestures. Many flows
 * start from currentItemFlow, which pairs the card list with the current position, and switch
 * through flatMapLatest to that card's settings, so they always follow whichever card is current.
 * The speech flows pick a locale from the card's question and answer languages plus the selection
 * state, then ask the speaker about that locale. The few plain methods read the exercise state or
 * RenmeDor directly.
 */
package com.sydarex.temly.presentation.screen.exercise

import app.cards.GlobalState
import app.quiz.hint.Card
import app.quiz.hint.Exercise
import app.base.core.data.study.quiz.isHintRevealed
import app.base.core.data.util.share
import app.exercise.adapter.IntervalItem
import app.exercise.adapter.TimerState
import app.exercise.adapter.TtsSetting
import app.renmedor.RenmeDor
import app.zennono.settings.ZennoNoPreference
import com.sydarex.temly.presentation.common.SpeakerImpl
import com.sydarex.temly.presentation.common.mapTwoLatest
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGesture
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Kotlin runs the property initializers below in declaration order, so a flow may only use flows
 * declared above it; a forward reference would read null during construction. Because feedbackFlow
 * is open, a subclass can replace it.
 */
open class ExerciseViewModel(
    private val exerciseState: Exercise.ExerciseState,
    speakerImpl: SpeakerImpl,
    zennoNoPreference: ZennoNoPreference,
    private val renmeDor: RenmeDor,
    globalState: GlobalState
) {
    /**
     * Connectivity from the global state, used by completedFlow to decide whether finishing a card
     * is required.
     */
    val isConnectedFlow: Flow<Boolean> =
        globalState
            .select { it.isConnected }
            .flowOn(Dispatchers.Default)
    val itemsFlow: Flow<List<Card>> = exerciseState.select { it.cards }

    /**
     * Emits true while the card list has no entries.
     */
    val isEmpty: Flow<Boolean> = itemsFlow.map { it.size == 0 }
    /**
     * getOrNull yields null when the position is outside the list, e.g. position 3 with 3 cards,
     * and filterNotNull drops that, so downstream flows keep the last valid card;
     * distinctUntilChanged stops repeats when the list changes but the same card stays current.
     */
    val currentItemFlow: Flow<Card> =
        combine(
            itemsFlow,
            exerciseState.select { it.currentPosition }
        ) { items, position ->
            items.getOrNull(position)
        }.filterNotNull()
            .distinctUntilChanged()
            .share()
    /**
     * flatMapLatest cancels the previous card's grade subscription whenever the current card
     * changes, so only the visible card's grade is reported.
     */
    val scoreFlow: Flow<Int> =
        currentItemFlow
            .flatMapLatest { card ->
                card.select { it.grade }
            }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)
    val isHintEnabledFlow: Flow<Boolean> =
        currentItemFlow
            .flatMapLatest {
                it.getExercise().getCardSettings().getHintEnabledFlow()
            }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * With the interval quiz enabled, each grade entry becomes an IntervalItem flagged when its
     * grade equals the selected one, e.g. entries 1, 2, 3 with grade 2 selected give flags false,
     * true, false; with it disabled, or when getItems returns null, the flow emits null. getItems
     * is read once per grades emission, so only the selection flags are recomputed on grade
     * changes.
     */
    val optionsFlow: Flow<List<IntervalItem>?> =
        currentItemFlow
            .flatMapLatest { card ->
                card
                    .getExercise()
                    .getCardSettings()
                    .select { it.isIntervalQuizEnabled }
                    .flatMapLatest { isEnabled ->
                        if (isEnabled) {
                            card.getExercise().getGradeState().select { it.grades }.flatMapLatest { grades ->
                                val items = grades.getItems()
                                grades.select { it.grade }.map { grade ->
                                    items?.map { IntervalItem(it.grade, it.value, grade == it.grade) }
                                }
                            }
                        } else {
                            flowOf(null)
                        }
                    }
            }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    val isSpeakerReadyFlow: Flow<Boolean> =
        currentItemFlow
            .flatMapLatest {
                it
                    .getExercise()
                    .getCardSettings()
                    .getSpeakerReadyFlow()
            }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * True as soon as a question selection exists.
     */
    private val isCorrectAnswerFlow: Flow<Boolean> =
        exerciseState
            .select { it.questionSelection }
            .map { it != null }
            .distinctUntilChanged()
    /**
     * True as soon as an answer selection exists.
     */
    private val isWrongAnswerFlow: Flow<Boolean> =
        exerciseState
            .select { it.answerSelection }
            .map { it != null }
            .distinctUntilChanged()
    /**
     * The lambda turns a learned flag into true and an unlearned one into null.
     */
    private val isCompletedFlow: Flow<Boolean> =
        currentItemFlow
            .flatMapLatest { card ->
                card
                    .getExercise()
                    .getCardSettings()
                    .select { it.isLearned }
                    .mapTwoLatest { value ->
                        if (value) {
                            true
                        } else {
                            null
                        }
                    }
            }.distinctUntilChanged()
    /**
     * combine emits only after both the question and the answer language flows have produced a
     * value for the current card.
     */
    private val languagePairFlow: Flow<Pair<Locale, Locale>> =
        currentItemFlow
            .flatMapLatest {
                combine(
                    it.getExercise().getCardSettings().getQuestionLanguageFlow(),
                    it.getExercise().getCardSettings().getAnswerLanguageFlow()
                ) { a, b -> a to b }
            }

    /**
     * The answer locale is chosen when the card is learned or when only the question selection is
     * set; both selections, or no question selection, give the question locale. For example, a
     * question selection with no answer selection yields the answer locale. Nothing is emitted
     * until all four sources have emitted.
     */
    private val languageFlow: Flow<Locale> =
        combine(
            languagePairFlow,
            isCorrectAnswerFlow,
            isWrongAnswerFlow,
            isCompletedFlow
        ) { (question, answer), isCorrect, isWrong, isCompleted ->
            if (isCompleted) {
                answer
            } else if (isCorrect && isWrong) {
                question
            } else if (isCorrect) {
                answer
            } else {
                question
            }
        }.share()

    /**
     * Each new locale triggers a fresh language status query, and flatMapLatest cancels the query
     * for the previous locale.
     */
    private val currentLanguageFlow: Flow<SpeakerImpl.LanguageStatus> =
        languageFlow.flatMapLatest {
            speakerImpl.getLanguageStatus(it)
        }.share()

    /**
     * UNKNOWN wins over everything: an engine status other than SUCCESS or an UNKNOWN language
     * gives UNKNOWN even while speech is running; only then does isSpeaking pick PLAYING or
     * STOPPED.
     */
    val isSpeakingFlow: Flow<SpeakingStatus> =
        combine(
            speakerImpl
                .getStatus()
                .select { it.isSpeaking },
            currentLanguageFlow,
            speakerImpl
                .getStatus()
                .select { it.status }
        ) { isSpeaking, languageStatus, status ->
            if (status != SpeakerImpl.Status.SUCCESS || languageStatus == SpeakerImpl.LanguageStatus.UNKNOWN) {
                SpeakingStatus.UNKNOWN
            } else if (isSpeaking) {
                SpeakingStatus.PLAYING
            } else {
                SpeakingStatus.STOPPED
            }
        }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)
    val isTtsAvailableFlow: Flow<Boolean> =
        speakerImpl
            .getStatus()
            .select { it.isTtsAvailable }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * The when branches are checked in order, so an ERROR engine status reports
     * FAILED_TO_INITIALIZE even if the language is also unsupported, and UNKNOWN covers only an
     * engine status that is neither SUCCESS nor ERROR while the language succeeded.
     */
    val uiStateFlow: Flow<TtsSetting> =
        combine(
            speakerImpl
                .getStatus()
                .select { it.status },
            languageFlow,
            currentLanguageFlow,
            speakerImpl
                .getStatus()
                .select { it.ttsEngine },
            speakerImpl
                .getStatus()
                .select { it.defaultLanguage }
        ) { status, locale, languageStatus, tts, default ->
            when {
                status == SpeakerImpl.Status.SUCCESS &&
                    languageStatus == SpeakerImpl.LanguageStatus.SUCCESS
                -> {
                    TtsSetting(
                        error = null,
                        engine = tts,
                        language = locale
                    )
                }

                status == SpeakerImpl.Status.ERROR -> {
                    TtsSetting(
                        error = SpeakerError.FAILED_TO_INITIALIZE,
                        engine = tts,
                        language = locale
                    )
                }

                languageStatus != SpeakerImpl.LanguageStatus.SUCCESS -> {
                    TtsSetting(
                        error = SpeakerError.LANGUAGE_NOT_SUPPORTED,
                        engine = tts,
                        language = locale
                    )
                }

                else -> {
                    TtsSetting(
                        error = SpeakerError.UNKNOWN,
                        engine = tts,
                        language = locale
                    )
                }
            }
        }

    /**
     * Passes the speaker's results through on Dispatchers.Default.
     */
    val speakerStateFlow = speakerImpl.getSpeakResults().flowOn(Dispatchers.Default)

    /**
     * The timer state subscription restarts on every card change, and distinctUntilChanged
     * suppresses an identical value re-emitted by that restart.
     */
    open val feedbackFlow: Flow<TimerState> =
        currentItemFlow
            .flatMapLatest {
                exerciseState.select { it.timerState }
            }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * Precedence is hidden, then revealed, then enabled: a revealed hint on a card that hides
     * hints reports HIDDEN, and a revealed hint with hints disabled still reports REVEALED.
     */
    val hintStatus: Flow<HintStatus> =
        currentItemFlow
            .flatMapLatest { item ->
                combine(
                    isHintEnabledFlow,
                    item.isHintRevealedFlow,
                    item
                        .getExercise()
                        .getCardSettings()
                        .select { it.isHintHidden }
                ) { isEnabled, revealed, isHidden ->
                    when {
                        isHidden -> {
                            HintStatus.HIDDEN
                        }

                        revealed -> {
                            HintStatus.REVEALED
                        }

                        isEnabled -> {
                            HintStatus.ENABLED
                        }

                        else -> {
                            HintStatus.DISABLED
                        }
                    }
                }
            }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    /**
     * RenmeDor is asked only once, at construction; if the timer is off, the empty flow never
     * emits, even if the setting later changes.
     */
    val retryTimerStateFlow: Flow<Unit> =
        if (!renmeDor.isTimerEnabled()) {
            emptyFlow()
        } else {
            currentItemFlow
                .flatMapLatest { card -> card.select { it.retryEvent } }
                .filterNotNull()
                .flowOn(Dispatchers.Default)
        }
    /**
     * Emits Unit while connected, or while offline once the current card reports completion;
     * otherwise the null is filtered out. For example, an offline, unfinished card emits nothing.
     * A connectivity change restarts the inner card subscription.
     */
    val completedFlow: Flow<Unit> =
        isConnectedFlow
            .flatMapLatest { connected ->
                currentItemFlow
                    .flatMapLatest { card -> card.select { it.isCompleted } }
                    .map { isFinished -> if (connected || isFinished) Unit else null }
            }.filterNotNull()
            .flowOn(Dispatchers.Default)
    /**
     * Key gesture bindings from the preferences, keyed by gesture.
     */
    val zennoNoFlow: Flow<Map<KeyGesture, KeyGestureAction>> =
        zennoNoPreference
            .select { it.keyGestures }
            .flowOn(Dispatchers.Default)

    /**
     * Read from the exercise state on each access rather than from a flow.
     */
    val currentIndex: Int get() = exerciseState.getCurrentIndex()

    /**
     * The position is shown 1-based, e.g. position 0 with 5 cards reads "1 of 5". debounce(10)
     * waits for 10 ms without changes, so when position and list change together only the final
     * pair is shown.
     */
    val title: Flow<String> =
        exerciseState
            .select { it.currentPosition }
            .combine(
                itemsFlow
            ) { currentIndex, items ->
                "${currentIndex + 1} of ${items.size}"
            }.debounce(10)
            .flowOn(Dispatchers.Default)

    /**
     * Asks RenmeDor on each call.
     */
    fun isHintsEnabled(): Boolean = renmeDor.isHintsEnabled()

    /**
     * Counts cards whose hint is neither revealed nor hidden, matching the hidden-first precedence
     * of hintStatus. For example, 4 cards with one revealed and one hidden give 2, and an empty
     * list gives 0.
     */
    fun countRemainingUnrevealedHints(): Int {
        val items = exerciseState.getCards()
        return items.count { card ->
            !card.isHintRevealed &&
                !card.getExercise().getCardSettings().isHintHidden
        }
    }

    /**
     * Asks RenmeDor on each call.
     */
    fun isAutoPlayEnabled(): Boolean = renmeDor.isAutoPlayEnabled()
}
