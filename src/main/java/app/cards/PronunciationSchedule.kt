/*
 * Holds an ordered list of playback events under an owner id, plus one shared default instance.
 * copy() builds a new schedule from the id and the current event list, read from the property
 * rather than the constructor value.
 */
package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.soywiz.klock.TimeSpan
import com.soywiz.klock.seconds

class PronunciationSchedule(
    id: Long,
    pronunciationEvents: List<PlaybackEvent>,
) : FlowMakerWithRegistry<PronunciationSchedule>() {

  override fun copy() = PronunciationSchedule(ownerId, pronunciationEvents)

  override val ownerId = id

  var pronunciationEvents by flowOf(pronunciationEvents)

  companion object {
    // The default has id 0 and runs silence, a 2 s delay, a marker, then a 1 s delay.
    private val defaultSchedule: PronunciationSchedule = PronunciationSchedule(
        0,
        listOf(
            PlaybackEvent.Silence,
            PlaybackEvent.Delay(2.seconds),
            PlaybackEvent.Marker,
            PlaybackEvent.Delay(1.seconds)
              )
                                                    )

    val default get() = defaultSchedule
  }
}
