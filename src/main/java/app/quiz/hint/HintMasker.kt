/*
 * Hides every letter of an answer behind a mask character and uncovers it again, either one masked
 * position at a time or one range at a time. The hint and the answer share indices.
 */
package app.quiz.hint

object HintMasker {
    private val mask = '■'

    fun mask(answer: String): String = answer.map { if (it.isLetter()) mask else it }.joinToString("")

    fun revealHint(answer: String, hint: String): String {
        val revealIndex = hint.indexOf(mask)
        // Once no mask is left, the full answer is returned.
        if (revealIndex == -1) return answer
        val reveal = answer[revealIndex]
        return StringBuilder(hint).apply { set(revealIndex, reveal) }.toString()
    }

    fun replaceRange(answer: String, hint: String, startIndex: Int, endIndex: Int): String {
        return hint.replaceRange(startIndex, endIndex, answer.substring(startIndex, endIndex)).toString()
    }
}
