/*
 * Stored pronunciation plan: a key plus its ordered playback events.
 */
package app.db.model

import app.cards.PlaybackEvent
import com.squareup.sqldelight.ColumnAdapter

data class PronunciationPlanDb(
    val id: Long,
    val pronunciationEvents: List<PlaybackEvent>
) {
    /**
     * The whole event list is kept in one String column, converted by this adapter.
     */
    class Adapter(
        val pronunciationEventsAdapter: ColumnAdapter<List<PlaybackEvent>, String>
    )

    override fun toString(): String {
        return """
  |PronunciationPlanDb [
  |  id: $id
  |  pronunciationEvents: $pronunciationEvents
  |]
  """.trimMargin()
    }
}
