/*
 * Holds a property reference to currentLap on an exercise question state.
 */
package com.sydarex.temly.presentation.screen.player.view

import com.sydarex.temly.domain.schedule.player.PlayerEditor

val CurrentLapProperty = PlayerEditor.ExerciseQuestionState::currentLap
