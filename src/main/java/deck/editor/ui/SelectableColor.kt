/*
 * Pairs a color int with whether it is the selected swatch.
 */
package deck.editor.ui

data class SelectableColor(val color: Int, val isSelected: Boolean)
