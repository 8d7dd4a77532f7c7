/*
 * Pairs the deck being shown with which tabs the screen offers.
 */
package app.soldatro.tabs

import app.cards.Deck

data class SoldaTroScreenState(
    val deck: Deck,
    val tabs: SoldaTroTabs
)
