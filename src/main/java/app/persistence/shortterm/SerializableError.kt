/*
 * Serializable error record pairing a message with a pair of integers.
 */
package app.persistence.shortterm

import kotlinx.serialization.Serializable

@Serializable
data class SerializableError(
    val message: String, val errorPair: Pair<Int, Int>
)
