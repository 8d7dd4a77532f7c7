/*
 * Decides whether the home screen's action is enabled. Without an active selection it is always
 * disabled.
 */
package com.sydarex.temly.presentation.screen.home

suspend fun ActionEnabledResolver(
    hasSelection: Boolean,
    deckSelection: DeckSelection?,
    hasCards: Boolean
): Boolean {
    return if (hasSelection) {
        // A deck selection counts only with at least one deck and an autoplay or general purpose;
        // with no deck selection, the action is enabled only when there are no cards.
        deckSelection?.let {
            it.decks.isNotEmpty() &&
                (it.purpose == DeckSelection.Purpose.ForAutoplay || it.purpose == DeckSelection.Purpose.General)
        } ?: !hasCards
    } else {
        false
    }
}
