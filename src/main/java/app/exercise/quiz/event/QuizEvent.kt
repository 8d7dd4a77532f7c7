/*
 * Quiz inputs; SelectVariant carries a variant index rather than text, unlike Answer and Select.
 */
package app.exercise.quiz.event

sealed class QuizEvent {
    object Next: QuizEvent()
    class Answer(val selection: String): QuizEvent()
    class Select(val selection: String): QuizEvent()

    class SelectVariant(val variantIndex: Int) : QuizEvent()
}
