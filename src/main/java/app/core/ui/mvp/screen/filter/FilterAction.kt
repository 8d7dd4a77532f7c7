/*
 * Inputs of the autoplay card filter, which FilterPresenter.handleEvent maps to state changes,
 * dialogs or playback.
 */
package app.core.ui.mvp.screen.filter

/**
 * The card filter for autoplay's inputs.
 */
sealed class FilterAction {
    object AvailableForExerciseClick : FilterAction()
    object AwaitingClick : FilterAction()
    object LearnedClick : FilterAction()
    /**
     * Carries the whole new range, which replaces the filter's range.
     */
    class GradeRangeChange(val gradeRange: IntRange) : FilterAction()
    object LastTestedFromClick : FilterAction()
    object LastTestedToClick : FilterAction()
    object StartPlayingClick : FilterAction()
}
