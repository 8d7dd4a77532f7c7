/*
 * Events the change-grade dialog sends to its handler; there is only a picked grade.
 */
package app.changegrade.dialog

sealed class ChangeGradeEvent {
    class GradeSelected(val grade: Int) : ChangeGradeEvent()
}
