/*
 * Declares the reads and writes on deck-review preference rows. Reads return SQLDelight Query
 * objects keyed by deckReviewId, and each update changes a group of columns in one row. Because it
 * extends Transacter, several calls can run in one transaction.
 */
package app.db

import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface DeckReviewPreferenceQueries : Transacter {
  fun <T : Any> mapById(
    deckReviewId: Long,
    mapper: (
      deckReviewId: Long,
      deckListId: Long?,
      deckSortingCriterion: DeckSorting.Criterion,
      deckSortingDirection: DeckSorting.Direction,
      newDecksFirst: Boolean,
      displayOnlyDecksAvailableForExercise: Boolean
    ) -> T
  ): Query<T>

  fun select(deckReviewId: Long): Query<DeckReviewPreference>

  fun updateDeckListId(deckListId: Long?, deckReviewId: Long)

  fun updateNewDecksFirst(newDecksFirst: Boolean, deckReviewId: Long)

  /**
   * This call writes newDecksFirst together with criterion and direction, so it overlaps with
   * updateNewDecksFirst.
   */
  fun updateSorting(
    criterion: DeckSorting.Criterion,
    direction: DeckSorting.Direction,
    newDecksFirst: Boolean,
    id: Long
  )
}
