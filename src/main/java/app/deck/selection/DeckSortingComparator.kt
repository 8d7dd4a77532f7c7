package app.deck.selection

import com.sydarex.temly.presentation.screen.home.DeckSorting
import com.sydarex.temly.presentation.screen.home.HomeViewModel

/**
 * Orders decks by the sorting's criterion and direction. With newDecksFirst, decks never reviewed
 * come before the others whatever the direction.
 */
class DeckSortingComparator(private val sorting: DeckSorting) : Comparator<HomeViewModel.DeckSummary> {

    override fun compare(first: HomeViewModel.DeckSummary, second: HomeViewModel.DeckSummary): Int {
        if (sorting.newDecksFirst) {
            val firstIsNew = first.lastReview == null
            val secondIsNew = second.lastReview == null
            if (firstIsNew != secondIsNew) return if (firstIsNew) -1 else 1
        }
        val result = when (sorting.criterion) {
            DeckSorting.Criterion.Alphabet -> first.name.compareTo(second.name, ignoreCase = true)
            // Deck ids are creation times.
            DeckSorting.Criterion.CreatedAt -> first.id.compareTo(second.id)
            DeckSorting.Criterion.LastTestedAt -> compareValues(first.lastReview, second.lastReview)
        }
        return if (sorting.direction == DeckSorting.Direction.Desc) -result else result
    }
}
