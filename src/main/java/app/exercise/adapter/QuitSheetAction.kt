package app.exercise.adapter

import app.quiz.hint.Exercise

/**
 * The events of the exercise screen's store (QuitListenerHolder): the quit sheet's buttons, the
 * learned and speak buttons, the deck settings example opened over the exercise, and the card
 * pages' answers, typing and paging, and the hints.
 */
sealed class QuitSheetAction {
    class Answer(val action: Exercise.ExerciseAction) : QuitSheetAction()
    class Type(val text: String?) : QuitSheetAction()
    class MoveTo(val position: Int) : QuitSheetAction()
    object ShowUnanswered : QuitSheetAction()
    object QuitExercise : QuitSheetAction()
    object ShowHint : QuitSheetAction()
    object GetVariants : QuitSheetAction()
    object StopTimer : QuitSheetAction()
    class ChangeGrade(val grade: Int) : QuitSheetAction()
    class SelectHintRange(val startIndex: Int, val endIndex: Int) : QuitSheetAction()
    object MarkAsLearned : QuitSheetAction()
    object UnmarkAsLearned : QuitSheetAction()
    object ResetCards : QuitSheetAction()
    object ResetDeck : QuitSheetAction()
    object StartSpeaking : QuitSheetAction()
    class Speak(val isAnswerSide: Boolean) : QuitSheetAction()
    object StopSpeaking : QuitSheetAction()
    object ExampleOpened : QuitSheetAction()
    object ExampleClosed : QuitSheetAction()
}
