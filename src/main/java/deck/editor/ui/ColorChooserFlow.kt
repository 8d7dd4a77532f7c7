/*
 * Holds the color chooser's screen state: whether it serves deck list creation and which editable
 * deck list it colors, both seeded from the constructor arguments through initially.
 */
package deck.editor.ui

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.domain.interactor.decklistseditor.EditableDeckList

class ColorChooserFlow(
        isForCreation: Boolean,
        editableDeckList: EditableDeckList? = null
) : FlowMaker<ColorChooserFlow>() {

    val isForCreation by initially(isForCreation)
    var editableDeckListForColorChooser: EditableDeckList? by initially(editableDeckList)

}
