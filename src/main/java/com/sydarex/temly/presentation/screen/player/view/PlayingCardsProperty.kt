/*
 * Holds a property reference to playingCards on an exercise question state.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor

val PlayingCardsProperty = PlayerEditor.ExerciseQuestionState::playingCards
