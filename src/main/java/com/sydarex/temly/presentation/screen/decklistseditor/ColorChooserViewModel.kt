/*
 * Builds a color picker's state from a ColorChooserFlow. selectedColor follows the color of
 * whichever editable deck list the flow currently holds, and emits nothing while that list is
 * null. colorOptions and colorHex are both mapped from selectedColor.
 */
package com.sydarex.temly.presentation.screen.decklistseditor

import com.sydarex.temly.domain.interactor.decklistseditor.EditableDeckList
import app.diff.share
import deck.editor.ui.ColorChooserFlow
import deck.editor.ui.SelectableColor
import deck.editor.ui.colors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class ColorChooserViewModel(
    screenState: ColorChooserFlow
) {
    /**
     * flatMapLatest drops the previous list's color stream when a new list arrives, and
     * distinctUntilChanged stops an equal list from restarting it.
     */
    val selectedColor: Flow<Int> = screenState.observe(ColorChooserFlow::editableDeckListForColorChooser)
        .distinctUntilChanged()
        .flatMapLatest { child ->
            child?.observe(EditableDeckList::color) ?: emptyFlow()
        }
        .share()

    val colorOptions: Flow<List<SelectableColor>> = selectedColor
        .map { selected ->
            colors.map { color ->
                SelectableColor(
                    color = color,
                    isSelected = color == selected
                )
            }
        }

    val colorHex: Flow<String> = selectedColor
        .map { color ->
            // Convert the color to a hex string without the alpha channel
            val rgb = color and 0xFFFFFF
            "%06X".format(rgb)
        }
}
