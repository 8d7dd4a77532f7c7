/*
 * States of the import choice flow: fixed singleton states, plus two that carry a deck name or a
 * selected deck.
 */
package app.selrivan.state

import app.cards.Deck

sealed class ImportChoice {
    object Retry : ImportChoice()
    class DeckNamed(val deckName: String) : ImportChoice()
    object Idle : ImportChoice()
    object Dismiss : ImportChoice()
    class DeckSelected(val deck: Deck) : ImportChoice()
    object Loading : ImportChoice()
}
