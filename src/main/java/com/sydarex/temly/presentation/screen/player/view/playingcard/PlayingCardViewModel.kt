/*
 * Derives what a player card view shows from the current PlayerItem held in a MutableStateFlow.
 * Each public flow uses flatMapLatest, so switching items with setPlayingCard drops observation of
 * the old item and follows the new one. Each flow skips repeated equal values and runs its
 * upstream work on Dispatchers.Default.
 */
package com.sydarex.temly.presentation.screen.player.view.playingcard

import app.cards.Card
import com.sydarex.temly.domain.schedule.player.PlayerItem
import app.cards.state.CardState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn

class PlayingCardViewModel(initialPlayingCard: PlayerItem) {

    /**
     * MutableStateFlow ignores a value equal to the current one, so passing an equal item does not
     * restart observation.
     */
    private val cardState = MutableStateFlow(initialPlayingCard)

    /**
     * combine emits only after all four sources have emitted at least once.
     */
    val contentState: Flow<CardState> = cardState.flatMapLatest { playingCard ->
        combine(
            playingCard.cardState().observeProperty(Card::question),
            playingCard.cardState().observeProperty(Card::answer),
            playingCard.observe(PlayerItem::isInverted),
            playingCard.observe(PlayerItem::isAnswerDisplayed)
        ) { question, answer, isInverted, isAnswerDisplayed ->
            // An inverted card shows its answer as the question and vice versa
            val shownQuestion = if (isInverted) answer else question
            val shownAnswer = if (isInverted) question else answer
            // For example, an inverted card with question "Q" and answer "A" that is not yet
            // answered becomes UnansweredCard("A").
            if (isAnswerDisplayed)
                CardState.AnsweredCard(shownQuestion, shownAnswer)
            else
                CardState.UnansweredCard(shownQuestion)
        }
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    val questionDisplayedState: Flow<Boolean> = cardState.flatMapLatest { playingCard ->
        playingCard.observe(PlayerItem::isQuestionDisplayed)
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    val learnedState: Flow<Boolean> = cardState.flatMapLatest { playingCard ->
        playingCard.cardState().observeProperty(Card::isLearned)
    }.distinctUntilChanged().flowOn(Dispatchers.Default)

    fun setPlayingCard(playingCard: PlayerItem) {
        cardState.value = playingCard
    }
}
