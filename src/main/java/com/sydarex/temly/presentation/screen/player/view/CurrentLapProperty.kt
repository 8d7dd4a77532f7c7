package com.sydarex.temly.presentation.screen.player.view

import app.core.cards.domain.schedule.player.PlayerEditor

/**
 * Unbound reference that returns currentLap when applied to an ExerciseQuestionState.
 */
val CurrentLapProperty = PlayerEditor.ExerciseQuestionState::currentLap
