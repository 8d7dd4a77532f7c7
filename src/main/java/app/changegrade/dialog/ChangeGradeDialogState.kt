/*
 * Serializable state of the change-grade dialog: the grade choices to show and which screen opened
 * it. The fixed serial name, not the class path, names it in encoded JSON.
 */
package app.changegrade.dialog

import com.sydarex.temly.presentation.screen.changegrade.ChangeGradeCaller
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.sydarex.temly.presentation.screen.changegrade.ChangeGradeDialogState")
data class ChangeGradeDialogState(
    val gradeItems: List<GradeItem>,
    val caller: ChangeGradeCaller
)
