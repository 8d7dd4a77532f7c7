/*
 * User actions that a card screen reports, each one carrying the text, choice or index range
 * involved.
 */
package app.exercise.question.card.model

sealed class CardEvent {

    object Continue : CardEvent()

    class SelectionChanged(val selection: String) : CardEvent()

    class TextEntered(val text: String) : CardEvent()

    class RangeSelected(val startIndex: Int, val endIndex: Int) : CardEvent()

    object Dismiss : CardEvent()

    class ChoiceSelected(val selection: String) : CardEvent()
}
