package com.sydarex.temly.presentation.screen.home

/**
 * How the home screen orders decks; stored in DeckReviewPreferenceDb.
 */
data class DeckSorting(
    val criterion: Criterion,
    val direction: Direction,
    val newDecksFirst: Boolean,
) {
    enum class Criterion { Alphabet, CreatedAt, LastTestedAt }

    enum class Direction { Asc, Desc }
}
