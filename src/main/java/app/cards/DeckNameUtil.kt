/*
 * Gets a deck's name from its NamedDeck or DeckHolder type, throwing for any other implementation.
 */
package app.cards

const val UNKNOWN_DECK_MESSAGE = "Unknown implementation of AbstractDeck"

fun AbstractDeck.nameOf(): String {
  return when (this) {
    is NamedDeck -> this.deckName
    is DeckHolder -> this.deck.name
    else -> throw IllegalStateException(UNKNOWN_DECK_MESSAGE)
  }
}
