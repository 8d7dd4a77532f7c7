/*
 * Holds one search match: the card, its deck, and the query.
 */
package search

import app.cards.Card
import app.cards.Deck

data class FoundCard(val card: Card, val deck: Deck, val searchText: String)
