/*
 * Serializable deck subtype that refers to an existing deck by its id alone.
 */
package app.persistence.shortterm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name, not the Kotlin package, identifies this class in encoded data.
 */
@Serializable
@SerialName("com.sydarex.temly.persistence.shortterm.SerializableExistingDeck")
class SerializableExistingDeck(
    val deckId: Long
): SerializableAbstractDeck()
