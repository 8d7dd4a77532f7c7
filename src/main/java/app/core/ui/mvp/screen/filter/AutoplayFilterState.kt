package app.core.ui.mvp.screen.filter

import app.cards.Card
import app.cards.Deck
import app.cards.schedule.CardUtils
import app.quiz.hint.CardFilter
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * Which cards of decks the player takes: those of the autoplay card filter's grades and last-tested
 * window, of the kinds switched on (available for exercise: due and not learned; awaiting: not due
 * yet; learned), at most the filter's limit (-1 is none).
 */
class AutoplayFilterState(
    val decks: List<Deck>,
    val filter: CardFilter,
    isAvailableForExerciseIncluded: Boolean = true,
    isAwaitingIncluded: Boolean = true,
    isLearnedIncluded: Boolean = false,
) : FlowMaker<AutoplayFilterState>() {
    var isAvailableForExerciseIncluded: Boolean by initially(isAvailableForExerciseIncluded)
    var isAwaitingIncluded: Boolean by initially(isAwaitingIncluded)
    var isLearnedIncluded: Boolean by initially(isLearnedIncluded)

    private fun isIncluded(card: Card, deck: Deck): Boolean = when {
        card.isLearned -> isLearnedIncluded
        CardUtils.isDue(card, deck.settings.intervalScheme) -> isAvailableForExerciseIncluded
        else -> isAwaitingIncluded
    }

    fun matchingCards(): List<Pair<Card, Deck>> {
        val matching = decks.flatMap { deck ->
            deck.cards
                .filter { it.grade in filter.gradeRange && CardUtils.matchesFilter(it, filter) && isIncluded(it, deck) }
                .map { it to deck }
        }
        return if (filter.limit > 0) matching.take(filter.limit) else matching
    }
}
