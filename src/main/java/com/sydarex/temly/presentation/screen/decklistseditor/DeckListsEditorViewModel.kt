/*
 * Turns the editor's deck lists into flows for one screen: the first list supplies the id and
 * color, and the remaining lists form the shown list.
 */
package com.sydarex.temly.presentation.screen.decklistseditor

import com.sydarex.temly.domain.interactor.decklistseditor.EditorStateHolder.EditorState as DeckListsEditorState
import app.deck.list.DeckViewModel
import app.diff.share
import deck.editor.ui.ColorChooserFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class DeckListsEditorViewModel(
    deckListsEditorState: DeckListsEditorState,
    private val screenState: ColorChooserFlow,
) {
    // Every deck list except the first one
    val deckListsFlow: Flow<List<DeckViewModel>> =
        deckListsEditorState
            .observe(DeckListsEditorState::editingDeckLists)
            .map { it.drop(1) }
            .share()

    /**
     * Each emission reads index 0, so the list must be non-empty here.
     */
    val firstDeckIdFlow: Flow<Long> =
        deckListsEditorState
            .observe(DeckListsEditorState::editingDeckLists)
            .map { it[0].deckList.id }

    // Color of the first deck list, following list changes
    val colorFlow: Flow<Int> =
        deckListsEditorState
            .observe(DeckListsEditorState::editingDeckLists)
            .flatMapLatest {
                // flatMapLatest drops the previous first list's color subscription whenever the
                // lists change, so only the current first deck's color is emitted.
                it[0].observe(DeckViewModel::color)
            }

    /**
     * True whenever the screen was not opened for creation.
     */
    val isEditing: Boolean
        get() = !screenState.isForCreation

}
