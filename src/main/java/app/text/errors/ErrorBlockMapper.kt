/*
 * Converts parse errors, whose locations are compared as character offsets into the text, into
 * ErrorBlocks listing the zero-based line indices each error overlaps. Newline positions are
 * collected once, and then each error is tested against every line's character span.
 */
package app.text.errors

import app.cards.importer.Parser

// Maps each parse error to the indices of the text lines it spans
fun groupErrorsByLine(text: String, errors: List<Parser.ParseError>): List<ErrorBlock> {
    // Holds the offsets of every newline, in order, so line i ends at newlines[i].
    val newlines = text.foldIndexed(ArrayList<Int>()) { index, acc, curChar ->
        if (curChar == '\n')
            acc.add(index)
        acc
    }

    return errors.map {
        val startErrLine = it.location.start
        val endErrLine = it.location.end

        val lines = arrayListOf<Int>()
        if (newlines.isEmpty()) {
            lines.add(0)
        } else {
            for (i in newlines.indices) {
                val start = if (i == 0) 0 else newlines[i - 1] + 1
                val end = newlines[i]
                if (endErrLine >= start && startErrLine <= end)
                    lines.add(i)
            }

            // The text's last line has no trailing newline
            if (text.last() != '\n') {
                val start = newlines.last() + 1
                if (endErrLine >= start)
                    lines.add(newlines.lastIndex + 1)
            }
        }

        ErrorBlock(it.message, lines)
    }
}
