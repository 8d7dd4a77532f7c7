/*
 * ExistingDeck and DeckCopy carry the target Deck; the other three are singletons with no data.
 */
package app.ui.renamedeck

import app.cards.Deck

sealed class RenameDeckPurpose {

    class ExistingDeck(val deck: Deck): RenameDeckPurpose()
    class DeckCopy(val deck: Deck): RenameDeckPurpose()
    object NewDeck: RenameDeckPurpose()
    object Delete: RenameDeckPurpose()
    object Default: RenameDeckPurpose()
}
