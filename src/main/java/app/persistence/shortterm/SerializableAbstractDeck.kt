package app.persistence.shortterm

import kotlinx.serialization.Serializable

// Deck snapshot kept in short-term state; its subtypes are serialized polymorphically.
@Serializable
sealed class SerializableAbstractDeck
