/*
 * Labels a card can carry in the editor; QAEditorFragment maps each one to text.
 */
package com.sydarex.temly.presentation.screen.ralretec

enum class EditableCardLabel {
    NEW,
    DUPLICATED,
    CURRENT_IN_EXERCISE,
    CURRENT_IN_PLAYER,
    FOUND,
}
