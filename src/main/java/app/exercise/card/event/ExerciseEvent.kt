/*
 * Sealed set of user inputs for a card exercise, handled by the when in
 * ExerciseEventHandler.handleEvent.
 */
package app.exercise.card.event

sealed class ExerciseEvent {
    object Next: ExerciseEvent()
    class Select(val selection: String): ExerciseEvent()
    object Skip: ExerciseEvent()
    object Dismiss: ExerciseEvent()

    class Range(val startIndex: Int, val endIndex: Int): ExerciseEvent()
    class Answer(val selection: String): ExerciseEvent()

}
