/*
 * Row data for DeckListAdapter, where a null name is shown as the all-decks title.
 */
package app.deck.selection

data class SelectableDeckList(
        val id: Long?,
        val name: String?,
        val color: Int,
        val size: Int,
        val isSelected: Boolean
)
