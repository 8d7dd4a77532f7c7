package app.deck.selection

import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.sydarex.temly.presentation.screen.home.HomeViewModel

/**
 * Orders decks by the user's sorting. With newDecksFirst, decks never tested come before the
 * others whatever the direction; the direction reverses only the criterion.
 */
class DeckSortingComparator(private val sorting: DeckSorting) : Comparator<HomeViewModel.SortableDeck> {
    override fun compare(a: HomeViewModel.SortableDeck, b: HomeViewModel.SortableDeck): Int {
        if (sorting.newDecksFirst) {
            val aIsNew = a.lastReview == null
            val bIsNew = b.lastReview == null
            if (aIsNew != bIsNew) return if (aIsNew) -1 else 1
        }
        // A deck id is its creation time in milliseconds.
        val byCriterion = when (sorting.criterion) {
            DeckSorting.Criterion.Alphabet -> String.CASE_INSENSITIVE_ORDER.compare(a.deckName, b.deckName)
            DeckSorting.Criterion.CreatedAt -> a.deckId.compareTo(b.deckId)
            DeckSorting.Criterion.LastTestedAt -> compareValues(a.lastReview, b.lastReview)
        }
        return if (sorting.direction == DeckSorting.Direction.Desc) -byCriterion else byCriterion
    }
}
