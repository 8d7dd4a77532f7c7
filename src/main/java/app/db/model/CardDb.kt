/*
 * Holds one card row as the database reads and writes it. toString prints one field per line for
 * logging. Adapter supplies the sqldelight column adapter that stores lastTestedAt as a Long.
 */
package app.db.model

import com.soywiz.klock.DateTime
import com.squareup.sqldelight.ColumnAdapter

data class CardDb(
    val id: Long,
    val deckId: Long,
    val ordinal: Int,
    val question: String,
    val answer: String,
    val lap: Int,
    val learned: Boolean,
    val grade: Int,
    val lastTestedAt: DateTime?,
) {
    /**
     * trimMargin strips each line up to its leading '|' and drops the blank first and last lines,
     * so the text begins at "CardDb [".
     */
    override fun toString(): String =
        """
        |CardDb [
        |  id: $id
        |  deckId: $deckId
        |  ordinal: $ordinal
        |  question: $question
        |  answer: $answer
        |  lap: $lap
        |  isLearned: $learned
        |  grade: $grade
        |  lastTestedAt: $lastTestedAt
        |]
        """.trimMargin()

    class Adapter(
        val lastTestedAtAdapter: ColumnAdapter<DateTime, Long>,
    )
}
