/*
 * Serializable record of one edit: the replaced text, its replacement and the start offset.
 */
package app.ui.editor.model

import kotlinx.serialization.Serializable

@Serializable
data class TextChange(
    var newText: String,
    var oldText: String,
    var start: Int
) {
    companion object
}
