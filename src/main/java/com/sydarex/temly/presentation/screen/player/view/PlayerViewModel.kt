/*
 * Builds the flows a player screen reads from the player state, the speaker and the global state.
 * Sentences and the current position combine into one shared current sentence. The bottom-bar
 * flows and the question/answer locale all derive from it with transformLatest, so a new card
 * cancels work still running for the old one. The chosen locale feeds a language status lookup,
 * and both feed the speaking status and the TTS setting, alongside the speaker's own state. Most
 * public flows add flowOn(Dispatchers.Default), so their upstream work runs off the collector's
 * dispatcher.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.GlobalState
import com.sydarex.temly.domain.schedule.player.PlayerEditor.ExerciseQuestionState as PlayerState
import app.diff.share
import app.exercise.adapter.IntervalItem
import com.sydarex.temly.domain.schedule.player.PlayerItem
import com.sydarex.temly.presentation.common.SpeakerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest

class PlayerViewModel(
    private val playerState: PlayerState,
    speakerImpl: SpeakerImpl,
    globalState: GlobalState
) {
    // region playing sentences
    val sentences = playerState.observe(PlayerState::playingCards).flowOn(Dispatchers.Default)
    val hasCards = NonEmptyListFlow(sentences)

    /**
     * filterNotNull drops null results, and distinctUntilChanged keeps the transformLatest chains
     * below from restarting when the same sentence arrives again. It compares identity: equals
     * compares only an item's flags, so items of different cards may be equal.
     */
    private val currentSentence =
        sentences
            .combine(playerState.observe(PlayerState::currentPosition), ListItemLambda())
            .filterNotNull()
            .distinctUntilChanged { old, new -> old === new }
            .share()

    // endregion playing sentences

    // region top bar
    val progressText =
        playerState.observe(PlayerState::currentPosition)
            .combine(sentences, ProgressTextLambda())
            .debounce(10L)
            .flowOn(Dispatchers.Default)

    // endregion top bar

    // region bottom bar
    val isLearned = currentSentence.transformLatest(LearnedStateTransform()).distinctUntilChanged().flowOn(Dispatchers.Default)
    /**
     * transformLatest cancels emitItemGrade for the previous sentence when a new one arrives, and
     * distinctUntilChanged drops repeats of the same grade.
     */
    val grade = currentSentence.transformLatest<PlayerItem, Int> { emitItemGrade(it) }.distinctUntilChanged().flowOn(Dispatchers.Default)
    /**
     * Same pattern as grade, so interval items are rebuilt only for the latest sentence and
     * identical lists are not re-emitted.
     */
    val intervalItems = currentSentence.transformLatest<PlayerItem, List<IntervalItem>?> { emitDeckGrade(it) }.distinctUntilChanged().flowOn(Dispatchers.Default)
    // endregion bottom bar

    // region locale
    private val hasQuestionSelection = NonEmptyStringFlow(playerState.observe(PlayerState::questionSelection)).distinctUntilChanged()

    /**
     * distinctUntilChanged lets only changes in whether an answer selection exists reach the
     * language combine below.
     */
    private val hasAnswerSelection =
        NonEmptyStringFlowAlt(playerState.observe(PlayerState::answerSelection)).distinctUntilChanged()

    private val isAnswerDisplayed =
        currentSentence.transformLatest(AnswerDisplayedTransform()).distinctUntilChanged()

    /**
     * Carries the (question, answer) locale pair of the current card; LocaleSelectionLambda takes
     * the first as the question locale and the second as the answer locale.
     */
    private val languagePair = currentSentence
        .transformLatest(PreferenceCombineTransform())

    /**
     * combine emits only after all four inputs have emitted once. Example: no question selection,
     * answer shown, pair (en, fr) gives fr; with a question selection it gives en.
     */
    private val language =
        combine(
            languagePair,
            hasQuestionSelection,
            hasAnswerSelection,
            isAnswerDisplayed,
            LocaleSelectionLambda()
        ).share()

    /**
     * language is read here and by speakerState. transformLatest drops a status lookup still
     * pending for a locale that has since been replaced.
     */
    private val languageStatus = language.transformLatest(LanguageStatusTransform(speakerImpl)).distinctUntilChanged().share()
    // endregion locale

    // region speaker
    val speakingStatus =
        combine(
            speakerImpl.state.observe(SpeakerImpl.SpeakerState::status),
            languageStatus,
            speakerImpl.state.observe(SpeakerImpl.SpeakerState::isSpeaking),
            SpeakingStatusLambda()
        )
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)

    val isPreparingToSpeak =
        speakerImpl.state.observe(SpeakerImpl.SpeakerState::isPreparingToSpeak).distinctUntilChanged().flowOn(Dispatchers.Default)

    /**
     * Rebuilds the TTS setting whenever the status, locale, language status, engine or default
     * language changes; null passes through distinctUntilChanged like any other value.
     */
    val speakerState =
        combine(
            speakerImpl.state.observe(SpeakerImpl.SpeakerState::status),
            language,
            languageStatus,
            speakerImpl.state.observe(SpeakerImpl.SpeakerState::ttsEngine),
            speakerImpl.state.observe(SpeakerImpl.SpeakerState::defaultLanguage),
            SpeakerStateLambda()
        ).distinctUntilChanged().flowOn(Dispatchers.Default)

    val speakResults = speakerImpl.getSpeakResults().flowOn(Dispatchers.Default)
    // endregion speaker

    // region top bar
    val isPlaying = playerState.observe(PlayerState::isPlaying).distinctUntilChanged().flowOn(Dispatchers.Default)
    // endregion top bar

    // region center
    val currentPosition get() = playerState.currentPosition

    /**
     * Has no flowOn, so LapLabelFunction runs in the collector's context.
     */
    val message = playerState.observe(PlayerState::currentLap)
        .combine(globalState.watch(GlobalState::numberOfLapsInPlayer), LapLabelFunction())

    val isCompleted = playerState.observe(PlayerState::isCompleted).distinctUntilChanged().flowOn(Dispatchers.Default)
    // endregion center

    sealed class Message {
        object Empty : Message()

        class Text(val text: String) : Message()
    }
}
