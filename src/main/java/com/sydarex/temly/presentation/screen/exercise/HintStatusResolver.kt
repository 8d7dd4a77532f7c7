package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TimerState

object HintStatusResolver {
    // A finished timer wins over the remaining time.
    suspend fun resolveHintStatus(timeLeft: Int, wasAnswered: Boolean, isTimeUp: Boolean) = when {
        isTimeUp -> TimerState.Finished
        // Only positive time ticks. At zero or below, wasAnswered picks Paused over Cancelled.
        timeLeft > 0 -> TimerState.Ticking(timeLeft)
        wasAnswered -> TimerState.Paused
        else -> TimerState.Cancelled
    }
}
