package app.cards

import com.soywiz.klock.DateTime
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * A flash card of a deck. Its position in the deck is the index in Deck.cards; lap counts the
 * passes of the card through exercise or the player.
 */
class Card(
    override val ownerId: Long,
    question: String,
    answer: String,
    lap: Int = 0,
    isLearned: Boolean = false,
    grade: Int = 0,
    lastTestedAt: DateTime? = null,
) : FlowMakerWithRegistry<Card>() {

    val id: Long get() = ownerId

    var question by flowOf(question)

    var answer by flowOf(answer)

    var lap by flowOf(lap)

    var isLearned by flowOf(isLearned)

    var grade by flowOf(grade)

    var lastTestedAt by flowOf(lastTestedAt)

    override fun copy() = Card(ownerId, question, answer, lap, isLearned, grade, lastTestedAt)
}
