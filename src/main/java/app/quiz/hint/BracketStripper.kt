/*
 * Removes every span enclosed by a matching bracket pair ((), {}, [], <>) from a string, leaving a
 * space where the span was. strip stores the text in a field, scanBrackets records the index range
 * of each matched pair, buildResult copies only the characters outside those ranges, and reset
 * then clears all three fields. Because the text and the ranges are held as shared state, the
 * steps must run in that order, one call at a time.
 */
package app.quiz.hint

class BracketStripper {
    private var text: CharSequence? = null
    private val ranges = mutableListOf<IntRange>()
    private val stack = mutableListOf<Bracket>()

    class Bracket(
        val char: Char,
        val index: Int
    )

    private val openers = listOf('(', '{', '[', '<')
    private val closers = listOf(')', '}', ']', '>')

    // Replaces every bracketed part with a single separating space
    private fun buildResult(): String {
        val result = StringBuilder()
        var prev = ' '
        text!!.forEachIndexed { i, cur ->
            when {
                isInsideRange(i) -> {
                    if (prev != ' ') {
                        result.append(' ')
                        prev = ' '
                    }
                }
                else -> {
                    result.append(cur)
                    prev = cur
                }
            }
        }
        return result.toString()
    }

    /**
     * Maps the closer to the opener at the same position in the lists, then takes the most recent
     * unmatched opener of that kind. A closer with no such opener gets null and is ignored, so
     * "(]" strips nothing.
     */
    private fun findOpener(closer: Char): Bracket? {
        val opener = openers[closers.indexOf(closer)]
        return stack.findLast { it.char == opener }
    }

    /**
     * Checks every recorded range for each character. Nested ranges such as 1..6 and 3..5 in
     * "x[a(b)]y" overlap, and the result is "x y".
     */
    private fun isInsideRange(index: Int): Boolean {
        for (range in ranges) {
            if (index in range) return true
        }
        return false
    }

    private fun reset() {
        text = null
        ranges.clear()
        stack.clear()
    }

    private fun scanBrackets() {
        text!!.forEachIndexed { i, cur ->
            when (cur) {
                in openers -> {
                    stack.add(Bracket(cur, i)) // Remember bracket
                }
                in closers -> {
                    // The opener is removed from the stack, so one opener closes only one pair.
                    // Openers that never close stay on the stack and their text is kept.
                    val opener = findOpener(cur) ?: return@forEachIndexed
                    ranges.add(IntRange(opener.index, i))
                    stack.remove(opener)
                }
            }
        }
    }

    fun strip(text: String): String {
        this.text = text
        scanBrackets()
        // reset runs after the string is built, so the result is kept and the next call starts
        // with no stored text or ranges.
        return buildResult().apply { reset() }
    }
}
