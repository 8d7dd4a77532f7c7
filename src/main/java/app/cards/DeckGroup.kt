/*
 * Holds a group of decks: a fixed id plus name, color and member deck ids, each a property
 * delegated through flowOf.
 */
package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

class DeckGroup(val id: Long, name: String, color: Int, deckIds: Set<Long>) : FlowMakerWithRegistry<DeckGroup>() {

    override val ownerId: Long get() = id
    /**
     * Inside a method these names resolve to the properties, so the copy takes current values and
     * keeps the same id.
     */
    override fun copy(): DeckGroup {
        return DeckGroup(ownerId, name, color, deckIds)
    }

    var name by flowOf(name)
    var color by flowOf(color)
    var deckIds by flowOf(deckIds)

}
