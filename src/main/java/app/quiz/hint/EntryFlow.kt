package app.quiz.hint

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * Built when the deck's testing method is Entry: the answer is typed. typedText is the text being
 * typed; selectedAnswer is the text that was submitted.
 */
class EntryFlow(
    base: ExerciseCard.Base,
    typedText: String? = null,
    selectedAnswer: String? = null,
) : FlowMaker<EntryFlow>(), ExerciseCard {
    override val base by initially(base)
    var typedText: String? by initially(typedText)
    var selectedAnswer: String? by initially(selectedAnswer)

    // Surrounding spaces and letter case do not count.
    fun isCorrect(answer: String): Boolean {
        val correctAnswer = if (base.isInverted) base.card.question else base.card.answer
        return answer.trim().equals(correctAnswer.trim(), ignoreCase = true)
    }
}
