/*
 * A serializable deck subtype that holds only the name of a new deck.
 */
package app.persistence.shortterm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.sydarex.temly.persistence.shortterm.SerializableNewDeck")
class SerializableNewDeck(val deckName: String) : SerializableAbstractDeck()
