/*
 * Holds a named, colored list of deck ids. Adapter's deckIdsAdapter stores the whole id set in one
 * String column.
 */
package app.db.model

import com.squareup.sqldelight.ColumnAdapter

data class DeckListDb(
    val id: Long,
    val name: String,
    val color: Int,
    val deckIds: Set<Long>,
) {
    override fun toString(): String =
        """
        |DeckListDb [
        |  id: $id
        |  name: $name
        |  color: $color
        |  deckIds: $deckIds
        |]
        """.trimMargin()

    class Adapter(
        val deckIdsAdapter: ColumnAdapter<Set<Long>, String>,
    )
}
