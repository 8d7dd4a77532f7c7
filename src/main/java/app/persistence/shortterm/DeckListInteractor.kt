/*
 * Creates and saves the deck lists editor's state. createEditorState puts one new deck list first,
 * then one EditableDeckList for each deck list of the global state. Saving checks each entry
 * against the global state: an existing one keeps only its id and edited name and color, while a
 * new one also keeps its deck ids, as there is nowhere else to find them. Restoring reverses this
 * and looks existing ones up again by id.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.DeckGroup
import app.cards.GlobalState
import com.sydarex.temly.domain.interactor.decklistseditor.EditableDeckList
import com.sydarex.temly.domain.interactor.decklistseditor.EditorStateHolder
import com.sydarex.temly.domain.interactor.decklistseditor.EditorStateHolder.EditorState
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Builds the deck lists editor's state from the global state, and keeps it across process death.
 * Deck lists that exist are stored by id, new ones whole.
 */
class DeckListInteractor(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    override val key: String = EditorState::class.simpleName!!,
) : JsonStateStore<EditorState, List<SerializableEditableDeckList>>(json, database) {

    /**
     * The saved form is a plain list, one record per entry, in the editor's order.
     */
    override val serializer = ListSerializer(SerializableEditableDeckList.serializer())

    fun createEditorState() = EditorState(
        listOf(EditorStateHolder.newEditableDeckList()) + globalState.deckLists.map { EditableDeckList(it) }
    )

    override fun toSerializable(state: EditorState): List<SerializableEditableDeckList> =
        state.editingDeckLists.map { editable ->
            val id = editable.deckList.id
            // A deck list counts as existing only if the global state has its id at save time; the
            // leading new list matches none, so it is saved whole.
            if (globalState.deckLists.any { it.id == id })
                // Name and color are the edited values, which may differ from the deck list in the
                // global state.
                SerializableEditableDeckList.ExistingSEDeckList(id, editable.name, editable.color)
            else
                SerializableEditableDeckList.BrandNewSEDeckList(id, editable.name, editable.color, editable.deckList.deckIds)
        }

    /**
     * A stored deck list that no longer exists is dropped.
     */
    override fun fromSerializable(serializableState: List<SerializableEditableDeckList>) = EditorState(
        serializableState.mapNotNull { stored ->
            when (stored) {
                is SerializableEditableDeckList.ExistingSEDeckList ->
                    globalState.deckLists.find { it.id == stored.deckListId }
                        ?.let { EditableDeckList(it, stored.name, stored.color) }
                is SerializableEditableDeckList.BrandNewSEDeckList ->
                    EditableDeckList(DeckGroup(stored.deckListId, stored.name, stored.color, stored.deckIds))
            }
        }
    )
}
