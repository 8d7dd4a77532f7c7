/*
 * Pairs a deck list name with a flag for exercise availability.
 */
package app.deck.selection

data class DeckListTitle(
        val onlyDecksAvailableForExercise: Boolean,
        val deckListName: String?
)
