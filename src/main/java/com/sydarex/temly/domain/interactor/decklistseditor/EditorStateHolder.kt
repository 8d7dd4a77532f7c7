package com.sydarex.temly.domain.interactor.decklistseditor

import app.cards.DeckGroup
import app.cards.GlobalState
import app.cards.schedule.CardUtils.generateId
import app.diff.asReadOnly
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.entity.NameCheckResult
import deck.editor.ui.colors

/**
 * Edits the deck lists: the first editing deck list is the one being created, the others are the
 * deck lists the user keeps. Nothing reaches the global state before [save].
 */
class EditorStateHolder(
    val editorState: EditorState,
    private val globalState: GlobalState
) {
    class EditorState(editingDeckLists: List<EditableDeckList>) : FlowMaker<EditorState>() {
        var editingDeckLists: List<EditableDeckList> by initially(editingDeckLists)

        fun dataSource(): List<EditableDeckList> = editingDeckLists
    }

    val newDeckList: EditableDeckList get() = editorState.editingDeckLists[0]

    fun find(deckListId: Long): EditableDeckList? =
        editorState.editingDeckLists.find { it.deckList.id == deckListId }

    /**
     * A name must not be empty nor be the name of another kept deck list.
     */
    fun checkName(name: String, deckListId: Long): NameCheckResult = when {
        name.isEmpty() -> NameCheckResult.Empty
        editorState.editingDeckLists.drop(1).any { it.deckList.id != deckListId && it.name == name } ->
            NameCheckResult.Occupied
        else -> NameCheckResult.Ok
    }

    /**
     * Keeps the deck list being created if its name passes the check, and starts a new one.
     */
    fun create(): NameCheckResult {
        val created = newDeckList
        val result = checkName(created.name, created.deckList.id)
        if (result == NameCheckResult.Ok) {
            editorState.editingDeckLists =
                listOf(newEditableDeckList()) + editorState.editingDeckLists.drop(1) + created
        }
        return result
    }

    fun rename(deckListId: Long, name: String): NameCheckResult {
        val result = checkName(name, deckListId)
        if (result == NameCheckResult.Ok) find(deckListId)?.name = name
        return result
    }

    fun remove(deckListId: Long) {
        editorState.editingDeckLists = editorState.editingDeckLists.filterIndexed { index, editable ->
            index == 0 || editable.deckList.id != deckListId
        }
    }

    /**
     * Writes the kept deck lists to the global state: new names and colors, removed and created
     * deck lists.
     */
    fun save() {
        val kept = editorState.editingDeckLists.drop(1)
        val existing = globalState.deckLists.associateBy { it.id }
        kept.forEach { editable ->
            existing[editable.deckList.id]?.let { deckList ->
                if (deckList.name != editable.name) deckList.name = editable.name
                if (deckList.color != editable.color) deckList.color = editable.color
            }
        }
        val keptIds = kept.map { it.deckList.id }.toSet()
        val created = kept.filter { it.deckList.id !in existing }
            .map { DeckGroup(it.deckList.id, it.name, it.color, it.deckList.deckIds) }
        globalState.deckLists = (globalState.deckLists.filter { it.id in keptIds } + created).asReadOnly()
    }

    companion object {
        fun newEditableDeckList(): EditableDeckList =
            EditableDeckList(DeckGroup(generateId(), "", colors[0], emptySet()))
    }
}
