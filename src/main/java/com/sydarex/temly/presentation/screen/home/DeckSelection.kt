package com.sydarex.temly.presentation.screen.home

/**
 * Selection mode of the home screen: the decks picked so far and what they are picked for. The
 * exercise and autoplay buttons start a selection for their purpose; a long click on a deck starts
 * a General one.
 */
data class DeckSelection(
    val deckIds: List<Long>,
    val purpose: Purpose,
) {
    enum class Purpose { ForExercise, ForAutoplay, General }

    /**
     * The ids of the picked decks, under the name the label and button rules read.
     */
    val decks: List<Long> get() = deckIds

    /**
     * Picks the deck when it is not picked yet, and unpicks it otherwise.
     */
    fun toggle(deckId: Long): DeckSelection =
        copy(deckIds = if (deckId in deckIds) deckIds - deckId else deckIds + deckId)
}
