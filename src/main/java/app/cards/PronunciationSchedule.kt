package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.soywiz.klock.TimeSpan

class PronunciationSchedule(
    id: Long,
    pronunciationEvents: List<PlaybackEvent>,
) : FlowMakerWithRegistry<PronunciationSchedule>() {

  /**
   * The copy keeps ownerId, so a copy of the default still reports isDefault().
   */
  override fun copy() = PronunciationSchedule(ownerId, pronunciationEvents)

  override val ownerId = id

  var pronunciationEvents by flowOfList(pronunciationEvents)

  companion object {
    // Id 0 is what isDefault() checks.
    private val defaultSchedule: PronunciationSchedule = PronunciationSchedule(
        0,
        listOf(
            PlaybackEvent.Silence,
            PlaybackEvent.Delay(TimeSpan.g(2)),
            PlaybackEvent.Marker,
            PlaybackEvent.Delay(TimeSpan.g(1))
              )
                                                    )

    // Every call returns this one shared instance; edit a copy() instead.
    val default get() = defaultSchedule
  }
}
