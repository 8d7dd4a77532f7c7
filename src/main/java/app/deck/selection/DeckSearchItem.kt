package app.deck.selection

/**
 * A row of the deck chooser: the all-decks option or a deck (HomeViewModel.DeckSummary).
 */
abstract class DeckSearchItem {

    object AllDecksOption : DeckSearchItem()
}
