/*
 * Builds multiple-choice options for a card. It returns the correct card plus random other deck
 * cards with distinct text, shuffles them, and pads the list with nulls up to count. The card
 * array is shuffled in place through swaps, so a cached array keeps a changed order between calls.
 */
package app.quiz.hint

import app.cards.Card
import app.cards.Deck
import kotlin.random.Random

object VariantPicker {
    private val cache = HashMap<Long, Array<Card>>()

    fun clearCache() {
        cache.clear()
    }

    fun pickVariants(
        correctVariant: Card,
        deck: Deck,
        byPrimary: Boolean,
        count: Int = 4,
        useCache: Boolean
    ): List<Card?> {
        val variants = ArrayList<Card?>(count)
        variants.add(correctVariant)
        var cards = if (useCache) cache[deck.id] else null
        // The cached array is rebuilt when it is missing, when the deck size has changed, or when
        // it lacks the correct card.
        if (cards == null || cards.size != deck.cards.size || cards.none { it.id == correctVariant.id }) {
            cards = deck.cards.toTypedArray()
            if (useCache) cache[deck.id] = cards
        }
        // Keep the correct card at the front so it is never picked again
        val correctVariantPosition = cards.indexOfFirst { it.id == correctVariant.id }
        swap(cards, 0, correctVariantPosition)
        var i = cards.size - 1
        // Draws without repeats. For a deck of 5, i=4 picks from indices 1..4 and swaps that card
        // to index 1, so the next draw uses 2..4. The loop stops at count or after size-1 draws.
        while (variants.size < count && i > 0) {
            val index = Random.nextInt(cards.size - i, cards.size)
            val variant = cards[index]
            // Skips a card whose trimmed question (or answer) text matches one already chosen.
            val unique = variants.all {
                if (byPrimary) it!!.question.trim() != variant.question.trim()
                else it!!.answer.trim() != variant.answer.trim()
            }
            if (unique) variants.add(variant)
            swap(cards, cards.size - i, index)
            i--
        }
        variants.shuffle()
        while (variants.size < count) {
            variants.add(null)
        }
        return variants
    }

    private fun <T> swap(os: Array<T>, i: Int, j: Int) {
        if (i == j) return
        val tmp = os[i]
        os[i] = os[j]
        os[j] = tmp
    }
}
