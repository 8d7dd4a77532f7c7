package app.exercise.adapter

/**
 * The events of the exercise screen's store (QuitListenerHolder): the quit sheet's buttons, the
 * learned and speak buttons, and the deck settings example opened over the exercise.
 */
sealed class QuitSheetAction {
    object ShowUnanswered : QuitSheetAction()
    object QuitExercise : QuitSheetAction()
    object MarkAsLearned : QuitSheetAction()
    object UnmarkAsLearned : QuitSheetAction()
    object ResetCards : QuitSheetAction()
    object ResetDeck : QuitSheetAction()
    object StartSpeaking : QuitSheetAction()
    object StopSpeaking : QuitSheetAction()
    object ExampleOpened : QuitSheetAction()
    object ExampleClosed : QuitSheetAction()
}
