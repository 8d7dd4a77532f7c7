/*
 * Serializable imported entry with a selection flag; toCard keeps id, question and answer but
 * drops isSelected.
 */
package app.cards.importer

import app.cards.Card
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.sydarex.temly.domain.interactor.selrivan.CardPrototype")
data class CardPrototype(
    val id: Long,
    val question: String,
    val answer: String,
    val isSelected: Boolean
) {
    fun toCard() = Card(id, question, answer)
}
