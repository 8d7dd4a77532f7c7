package com.sydarex.temly.ui.deck.selection

/**
 * Card counts of the decks shown on home, by deck id.
 */
object CardItems {
    /**
     * cardCount: the cards that match the search text, null when no search text is set; then the
     * cards still to learn (total minus completed) are counted.
     */
    data class Entry(
        val id: Long,
        val totalCount: Int,
        val completedCount: Int,
        val cardCount: Int?,
    )
}
