package app.cards

/**
 * An AbstractDeck that stands for an existing deck.
 */
interface DeckProvider : AbstractDeck
