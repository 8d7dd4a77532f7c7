/*
 * Merges the deck's cards with the batch editor's selection into the rows DeckContentAdapter
 * shows, building a new list each time either input emits.
 */
package app.deck.editor

import app.cards.Deck
import app.ralretec.BatchCardEditor.BatchCardEditorState
import app.soldatro.tabs.SoldaTroScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class CardListFlow(
    soldaTroScreenState: SoldaTroScreenState,
    batchCardEditorState: BatchCardEditorState
) {
    /**
     * An empty deck yields no rows at all, not even the header. Otherwise there is one header plus
     * one row per card, so three cards with one selected give four rows, one of them marked
     * selected.
     */
    val cardItems: Flow<List<CardListItem>> = soldaTroScreenState.deck.flowOfProperty(Deck::cards).combine(
        batchCardEditorState.flowOf(BatchCardEditorState::selectedCards)
    ) { deckCards, selectedCards ->
        if (deckCards.isEmpty()) emptyList<CardListItem>()
        else ArrayList<CardListItem>(deckCards.size + 1).apply {
            add(CardListItem.Header)
            val selectedIds = selectedCards.map { c -> c.card.id }
            deckCards.forEach { card ->
                add(
                    CardListItem.SelectableCard(
                        card = card.copy(),
                        isSelected = selectedIds.contains(card.id)
                    )
                )
            }
        }
    }
}
