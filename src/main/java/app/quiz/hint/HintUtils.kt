package app.quiz.hint

object HintUtils {
    /**
     * True once a hint has been shown for the card.
     */
    fun isHinted(card: ExerciseCard): Boolean = card.base.hint != null
}
