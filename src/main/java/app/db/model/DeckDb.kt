/*
 * Holds one deck row with its creation and last-test times, exercise preference id and pinned
 * flag. toString prints one field per line, and Adapter carries one DateTime-to-Long adapter for
 * each timestamp column.
 */
package app.db.model

import com.soywiz.klock.DateTime
import com.squareup.sqldelight.ColumnAdapter

data class DeckDb(
    val id: Long,
    val name: String,
    val createdAt: DateTime,
    val lastTestedAt: DateTime?,
    val exercisePreferenceId: Long,
    val pinned: Boolean,
) {
    override fun toString(): String =
        """
        |DeckDb [
        |  id: $id
        |  name: $name
        |  createdAt: $createdAt
        |  lastTestedAt: $lastTestedAt
        |  exercisePreferenceId: $exercisePreferenceId
        |  isPinned: $pinned
        |]
        """.trimMargin()

    class Adapter(
        val createdAtAdapter: ColumnAdapter<DateTime, Long>,
        val lastTestedAtAdapter: ColumnAdapter<DateTime, Long>,
    )
}
