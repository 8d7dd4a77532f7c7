package com.sydarex.temly.presentation.screen.exercise

import app.exercise.adapter.TimerState

object HintStatusResolver {
    // Walking mode, shown as Finished, wins over the remaining time.
    suspend fun resolveTimerState(timeLeft: Int, isExpired: Boolean, isWalkingMode: Boolean) = when {
        isWalkingMode -> TimerState.Finished
        // Only positive time ticks. At zero or below, an expired card's time (Paused, shown as
        // time is over) wins over Cancelled.
        timeLeft > 0 -> TimerState.Ticking(timeLeft)
        isExpired -> TimerState.Paused
        else -> TimerState.Cancelled
    }
}
