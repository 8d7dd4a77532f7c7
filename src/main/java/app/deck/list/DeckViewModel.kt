/*
 * Holds editable name and color for a deck list, starting from the list's own values unless others
 * are given.
 */
package app.deck.list

import app.cards.DeckList
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class DeckViewModel(val deckList: DeckList, name: String = deckList.name, color: Int = deckList.color):
    FlowMaker<DeckViewModel>() {
    public var name: String by initially(name)
    public var color: Int  by initially(color)
}
