/*
 * Selection-exercise inputs; in SelectionEventHandler, Continue maps to next() and Skip to a
 * Skipped action.
 */
package app.exercise.selection.event

sealed class SelectionEvent{
    class Answer(val selection: String): SelectionEvent()

    class Range(val startIndex: Int, val endIndex: Int): SelectionEvent()


    class Select(val selection: String): SelectionEvent()

    object Skip: SelectionEvent()

    object Continue: SelectionEvent()
}
