/*
 * Builds a review session from the decks and card filter held in State. countCards and
 * buildSession both look only at cards passing CardUtils.isDue with that filter, and both cap by
 * maxCards. buildSession groups the due cards per deck, merges the groups with
 * CardUtils.shuffleMerge and turns each card into an ExerciseCard via createFlow.
 */
package app.quiz.hint

import app.cards.Card
import app.cards.Deck
import app.cards.GlobalState
import app.cards.schedule.CardUtils
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import kotlin.random.Random

class DeckSession(
    val state: State,
    private val globalState: GlobalState,
) {
    /**
     * The decks to draw cards from, plus the filter passed to every isDue check; a maxCards of
     * zero or below leaves the session uncapped.
     */
    data class State(
        val decks: List<Deck>,
        val cardFilter: CardFilter,
    )

    fun hasCards(): Boolean =
        state.decks.any { deck ->
            deck.cards.any { CardUtils.isDue(it, deck.settings.intervalScheme, state.cardFilter) }
        }

    fun countCards(): Int {
        val total = state.decks.sumOf { deck ->
            deck.cards.count { CardUtils.isDue(it, deck.settings.intervalScheme, state.cardFilter) }
        }
        // maxCards of 0 or -1 means no cap; 10 due cards with maxCards 4 count as 4.
        return if (state.cardFilter.maxCards <= 0) total
        else minOf(state.cardFilter.maxCards, total)
    }

    fun buildSession(): Exercise.ExerciseState {
        val buckets = state.decks.map { deck ->
            val filtered = deck.cards.filter { CardUtils.isDue(it, deck.settings.intervalScheme, state.cardFilter) }
            // Each deck becomes its own bucket sorted by lap; randomOrder shuffles before that
            // sort, so it only varies the order of cards sharing a lap.
            val ordered = if (deck.settings.randomOrder) filtered.shuffled() else filtered
            // sortedBy is stable, so equal positions keep the shuffled or original order.
            ordered.sortedBy { it.lap }.map { createFlow(it, deck) }
        }
        val shuffled = CardUtils.shuffleMerge(buckets)
        val limited = if (state.cardFilter.maxCards > 0) shuffled.take(state.cardFilter.maxCards) else shuffled

        // The variant cache is cleared only after all cards are built, so it comes after every
        // pickVariants call made with useCache = true.
        VariantPicker.clearCache()
        return Exercise.ExerciseState(limited)
    }

    private fun createFlow(card: Card, deck: Deck): ExerciseCard {
        val inverted = when (deck.settings.cardInversion) {
            CardInversion.Off -> false
            CardInversion.On -> true
            // Lap 1 or 3 is inverted and lap 0 or 2 is not; Randomly draws a fresh value for each
            // card.
            CardInversion.EveryOtherLap -> card.lap % 2 == 1
            CardInversion.Randomly -> Random.nextBoolean()
        }
        // With isZennoNoEnabled set, the answer timer is zero and Quiz and Entry cards fall back
        // to ManualCard.
        val locked = globalState.isZennoNoEnabled
        val base = ExerciseCard.Base(
            startTimeMillis = CardUtils.nowMillis(),
            card = card,
            deck = deck,
            isInverted = inverted,
            isQuestionDisplayed = deck.settings.isQuestionDisplayed,
            timeLeft = if (locked) 0 else deck.settings.timeForAnswer,
            initialGrade = card.grade,
            isReAnswer = false,
        )
        return when (deck.settings.testingMethod) {
            TestingMethod.Off -> OffCard(base)
            TestingMethod.Manual -> ManualCard(base)
            TestingMethod.Quiz -> if (locked) ManualCard(base)
            else CardFlow(base, VariantPicker.pickVariants(card, deck, inverted, useCache = true))
            TestingMethod.Entry -> if (locked) ManualCard(base) else EntryFlow(base)
        }
    }
}
