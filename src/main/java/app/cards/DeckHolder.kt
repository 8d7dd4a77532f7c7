/*
 * Wraps a given Deck as a DeckProvider, exposing it through the read-only deck property.
 */
package app.cards

class DeckHolder(val deck: Deck) : DeckProvider
