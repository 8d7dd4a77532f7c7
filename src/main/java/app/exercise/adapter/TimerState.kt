/*
 * Lists the states of a countdown timer; only Ticking carries data, the seconds left.
 */
package app.exercise.adapter

sealed class TimerState {
    object Initial : TimerState()
    data class Ticking(val secondsLeft: Int) : TimerState()
    object Paused : TimerState()
    object Finished : TimerState()
    object Cancelled : TimerState()
}
