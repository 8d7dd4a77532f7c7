/*
 * Saves the color chooser's state as JSON through JsonStateStore: the creation flag and the id of
 * the deck list being colored. On restore the id is looked up in dataSource; a null id, or one
 * that matches no deck list there, gives a chooser with no deck list.
 */
package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.domain.interactor.decklistseditor.EditableDeckList
import deck.editor.ui.ColorChooserFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps the color chooser's state; the deck list being colored is stored by id and found again
 * among the editor's deck lists.
 */
class ColorInteractor(
    json: Json,
    database: AppDatabase,
    private val dataSource: List<EditableDeckList>,
    override val key: String = ColorChooserFlow::class.simpleName!!,
) : JsonStateStore<ColorChooserFlow, ColorInteractor.SerializableState>(json, database) {

    @Serializable
    data class SerializableState(
        val isForCreation: Boolean,
        val deckListId: Long?,
    )

    override val serializer = SerializableState.serializer()

    /**
     * A fresh state for a chooser that recolors a deck list rather than creating one.
     */
    fun createScreenState() = ColorChooserFlow(isForCreation = false)

    override fun toSerializable(state: ColorChooserFlow) = SerializableState(
        state.isForCreation,
        state.editableDeckListForColorChooser?.deckList?.id
    )

    override fun fromSerializable(serializableState: SerializableState) = ColorChooserFlow(
        serializableState.isForCreation,
        dataSource.find { it.deckList.id == serializableState.deckListId }
    )
}
