/*
 * Describes a deck list being edited as a serializable sealed type with two variants, one holding
 * only id, name and color, the other also a set of deck ids.
 */
package app.persistence.shortterm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed SerialName strings form the polymorphic type tags, so changing them stops previously
 * encoded data from decoding.
 */
@Serializable
@SerialName("com.sydarex.temly.persistence.shortterm.SerializableEditableDeckList")
sealed class SerializableEditableDeckList {

    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.SerializableEditableDeckList.ExistingSEDeckList")
    data class ExistingSEDeckList(
        val deckListId: Long,
        val name: String,
        val color: Int
    ) : SerializableEditableDeckList()

    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.SerializableEditableDeckList.BrandNewSEDeckList")
    data class BrandNewSEDeckList(
        val deckListId: Long,
        val name: String,
        val color: Int,
        val deckIds: Set<Long>
    ) : SerializableEditableDeckList()

}
