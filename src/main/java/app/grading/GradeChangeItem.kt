/*
 * Selectable dialog entry pairing an IntMapper with its display text and selection flag.
 */
package app.grading

import app.cards.IntMapper
import com.sydarex.temly.presentation.common.customview.ChoiceDialogCreator.Item

data class GradeChangeItem(
    val gradeChange: IntMapper,
    override val text: String,
    override val isSelected: Boolean
) : Item
