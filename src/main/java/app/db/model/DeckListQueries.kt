/*
 * Declares the deck-list table's operations as a Transacter: whole-row insert, selects returned as
 * sqldelight Query objects, and per-column updates and deletes keyed by id.
 */
package app.db.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface DeckListQueries : Transacter {
  fun insert(deckList: DeckListDb)

  fun <T : Any> executeMapped(mapper: (id: Long, name: String, color: Int, deckIds: Set<Long>) -> T): Query<T>

  fun selectAll(): Query<DeckListDb>

  fun existsById(id: Long): Query<Boolean>

  fun updateName(name: String, id: Long)

  fun updateColor(color: Int, id: Long)

  fun updateDeckIds(deckIds: Set<Long>, id: Long)

  fun delete(id: Long)
}
