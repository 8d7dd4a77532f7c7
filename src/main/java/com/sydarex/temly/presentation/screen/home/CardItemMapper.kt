/*
 * Turns search hits into selectable result rows. Each row copies the card's fields and its search
 * text, and is marked selected when its card id is among the selected cards.
 */
package com.sydarex.temly.presentation.screen.home

import app.core.main.domain.model.cards.EditableCard
import search.FoundCard
import app.search.results.SelectableSearchCard

suspend fun CardItemMapper(
    foundCards: List<FoundCard>,
    selectedCards: Collection<EditableCard>
): List<SelectableSearchCard> {
    // The ids are collected once, so each hit needs only a membership check against this list.
    val selectedIds = selectedCards.map { it.card.id }
    return foundCards.map {
        SelectableSearchCard(
            it.card.id,
            it.card.question,
            it.card.answer,
            it.card.isLearned,
            it.card.grade,
            it.searchText,
            selectedIds.contains(it.card.id)
        )
    }
}
