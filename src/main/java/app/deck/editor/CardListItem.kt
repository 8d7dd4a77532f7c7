/*
 * Rows of the deck list: one header, then cards with their selection flag.
 */
package app.deck.editor

import app.cards.Card

sealed class CardListItem {

    data class SelectableCard(val card: Card, val isSelected: Boolean) : CardListItem()

    object Header : CardListItem()
}
