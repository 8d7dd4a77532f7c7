/*
 * Read-only view of the dialog's grade choices, read through to the shared state on each access.
 */
package app.changegrade.dialog

class ChangeGradeItems(private val dialogState: ChangeGradeDialogState) {
    val gradeItems: List<GradeItem> get() = dialogState.gradeItems
}
