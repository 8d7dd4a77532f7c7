/*
 * Closed set of grading actions for exhaustive `when` matching; only GradeChanged carries data, an
 * IntMapper, while every other case is a stateless singleton.
 */
package app.grading

import app.cards.IntMapper

sealed class GradeChangeAction {

    object Idle : GradeChangeAction()
    object Loading : GradeChangeAction()
    object Reset : GradeChangeAction()

    class GradeChanged(val gradeChange: IntMapper) : GradeChangeAction()

    object Dismissed : GradeChangeAction()
    object Confirmed : GradeChangeAction()
    object Saved : GradeChangeAction()
    object Closed : GradeChangeAction()
    object Failed : GradeChangeAction()
}
