package com.sydarex.temly.presentation.screen.player.view

import app.core.cards.domain.schedule.player.PlayerEditor

/**
 * Unbound reference that returns playingCards when applied to an ExerciseQuestionState.
 */
val PlayingCardsProperty = PlayerEditor.ExerciseQuestionState::playingCards
