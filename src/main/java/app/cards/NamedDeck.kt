/*
 * A deck whose name starts at the constructor value and can be reassigned.
 */
package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class NamedDeck(deckName: String) : FlowMaker<NamedDeck>(), AbstractDeck {
  var deckName by initially(deckName)
}
