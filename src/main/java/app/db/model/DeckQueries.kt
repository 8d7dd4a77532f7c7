/*
 * Declares the deck table's operations as a Transacter, so calls can share one transaction. It
 * inserts a whole DeckDb, reads rows through Query objects, changes one column per call by id, and
 * deletes by id.
 */
package app.db.model

import com.soywiz.klock.DateTime
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface DeckQueries : Transacter {
  fun insert(deck: DeckDb)

  fun <T : Any> executeMapped(mapper: (
    id: Long,
    name: String,
    createdAt: DateTime,
    lastTestedAt: DateTime?,
    exercisePreferenceId: Long,
    isPinned: Boolean,
  ) -> T): Query<T>

  fun selectAll(): Query<DeckDb>

  fun exists(id: Long): Query<Boolean>

  fun updateName(name: String, id: Long)

  fun updateLastTestedAt(lastTestedAt: DateTime?, id: Long)

  fun updateExercisePreference(exercisePreferenceId: Long, id: Long)

  fun updatePinned(isPinned: Boolean, id: Long)

  fun delete(id: Long)
}
