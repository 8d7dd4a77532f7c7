package com.sydarex.temly.presentation.screen.home

import app.deck.selection.DeckSearchItem
import com.soywiz.klock.DateTime

class HomeViewModel {

    /**
     * One deck as the deck lists show it. matches are the ranges of the search text in the name,
     * null when not searching.
     */
    data class DeckSummary(
        val id: Long,
        val name: String,
        val averageEase: Double,
        val mature: Int,
        val cards: Int,
        val lastReview: DateTime?,
        val deckLists: List<Int>,
        val matches: List<IntRange>?,
    ) : DeckSearchItem() {

        fun withMatches(matches: List<IntRange>?) = copy(matches = matches)
    }
}
