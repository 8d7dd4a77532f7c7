/*
 * Turns one shared exercise question state into display-ready flows for a player service: a
 * progress label, the visible card text, and playing and completed flags. Progress and card text
 * both combine the current position with the playing card list, so a change to either makes them
 * emit again. Card text then switches with flatMapLatest, dropping the previous card's
 * subscriptions when the position, list or inversion changes.
 */
package com.sydarex.temly.presentation.screen.player.service

import app.cards.Card
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerEditor.ExerciseQuestionState
import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * Only reads the state it is given; for example, position 0 with five cards yields progress "1/5".
 */
class PlayerServiceModel(
    private val playerState: PlayerEditor.ExerciseQuestionState
) {
    // 1-based position among the playing cards, or null when there are none
    val progress: Flow<String?> = combine(
        playerState.observe(ExerciseQuestionState::currentPosition),
        playerState.observe(ExerciseQuestionState::playingCards)
    ) { pos, cards -> if (cards.isNotEmpty()) "${pos + 1}/${cards.size}" else null }

    // Answer side of the current card when inverted, question side otherwise
    val cardText: Flow<String> =
        combine(
            playerState.observe(ExerciseQuestionState::currentPosition),
            playerState.observe(ExerciseQuestionState::playingCards)
        ) { index, cards -> cards.getOrNull(index) }.flatMapLatest { playingCardFlow ->

            if (playingCardFlow != null) {
                // Switches between the question and answer whenever isInverted flips; a position
                // outside the list becomes null through getOrNull and emits an empty string
                // instead.
                playingCardFlow.observe(PlayerItem::isInverted).flatMapLatest { inverse ->
                    if (inverse) playingCardFlow.cardState().select(Card::answer)
                    else playingCardFlow.cardState().select(Card::question)
                }
            } else flowOf("")
        }

    /**
     * Passes the state's playing flag through unchanged.
     */
    val playing: Flow<Boolean> =
        playerState.observe(PlayerEditor.ExerciseQuestionState::isPlaying)

    /**
     * Passes the completion flag through, with no combining or mapping.
     */
    val completed: Flow<Boolean> =
        playerState.observe(PlayerEditor.ExerciseQuestionState::isCompleted)
}
