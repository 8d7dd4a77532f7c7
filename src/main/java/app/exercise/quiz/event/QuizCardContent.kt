/*
 * A question plus its answer variants; variant entries may be null.
 */
package app.exercise.quiz.event

data class QuizCardContent(
    val question: String,
    val variants: List<String?>,
)
