/*
 * A playback step is a silence, a marker or a timed delay.
 */
package app.cards

import com.soywiz.klock.TimeSpan

sealed class PlaybackEvent {
  object Silence:PlaybackEvent()
  object Marker : PlaybackEvent()
  data class Delay(val timeSpan: TimeSpan) : PlaybackEvent()
}
