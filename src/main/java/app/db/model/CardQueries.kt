/*
 * Declares the card table's operations: whole-row insert, selects returned as sqldelight Query
 * objects, and updates that change one column of the row with the given id. Because it extends
 * Transacter, callers can group several calls in one transaction.
 */
package app.db.model

import com.soywiz.klock.DateTime
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface CardQueries : Transacter {
  fun insert(card: CardDb)

  /**
   * The mapper receives each row's columns in declaration order and builds whatever T the caller
   * chooses.
   */
  fun <T : Any> executeMapped(mapper: (
    id: Long,
    deckId: Long,
    ordinal: Int,
    question: String,
    answer: String,
    lap: Int,
    isLearned: Boolean,
    grade: Int,
    lastTestedAt: DateTime?,
  ) -> T): Query<T>

  fun selectByDeckAndLap(deckId: Long, lap: Int)

  fun selectAll(): Query<CardDb>

  fun countDue(deckId: Long, lap: Int): Query<Long>

  fun existsById(id: Long): Query<Boolean>

  fun updateQuestion(question: String, id: Long)

  fun updateAnswer(answer: String, id: Long)

  fun updateOrdinal(ordinal: Int, id: Long)

  fun updateLearned(isLearned: Boolean, id: Long)

  fun updateLap(lap: Int, id: Long)

  fun updateGrade(grade: Int, id: Long)

  fun updateLastTestedAt(lastTestedAt: DateTime?, id: Long)
}
