/*
 * Pairs the receiver's decks with a destination into a MergeData for DeckMerger.
 */
package app.export

import app.cards.AbstractDeck
import app.cards.Deck

/**
 * Creates a [DeckMerger.MergeData].
 */
fun List<Deck>.createMergeData(destination: AbstractDeck): DeckMerger.MergeData {
    return DeckMerger.MergeData(this, destination)
}
