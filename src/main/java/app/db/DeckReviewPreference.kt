/*
 * Holds one row of saved deck-review preferences as an immutable value, with a readable multi-line
 * toString whose header reads DeckReviewPreferenceDb.
 */
package app.db

import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.squareup.sqldelight.ColumnAdapter

data class DeckReviewPreference(
  val id: Long,
  val deckListId: Long?,
  val deckSortingCriterion: DeckSorting.Criterion,
  val deckSortingDirection: DeckSorting.Direction,
  val newDecksFirst: Boolean,
  val displayOnlyDecksAvailableForExercise: Boolean
) {
  /**
   * Each adapter converts its DeckSorting type to and from a String column, so both are needed to
   * read or write a row.
   */
  class Adapter(
    val deckSortingCriterionAdapter: ColumnAdapter<DeckSorting.Criterion, String>,
    val deckSortingDirectionAdapter: ColumnAdapter<DeckSorting.Direction, String>
  )

  override fun toString(): String = """
  |DeckReviewPreferenceDb [
  |  id: $id
  |  deckListId: $deckListId
  |  deckSortingCriterion: $deckSortingCriterion
  |  deckSortingDirection: $deckSortingDirection
  |  newDecksFirst: $newDecksFirst
  |  displayOnlyDecksAvailableForExercise: $displayOnlyDecksAvailableForExercise
  |]
  """.trimMargin()
}
