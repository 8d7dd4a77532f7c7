package app.cards

import app.diff.ReadOnlyList
import com.soywiz.klock.DateTime
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * A deck of cards. ownerId is the creation time in milliseconds; the card order is the list order.
 * A deck shares its exercise preference with other decks when that preference is a preset.
 */
class Deck(
    override val ownerId: Long,
    name: String,
    cards: ReadOnlyList<Card>,
    settings: Card2 = Card2.default,
    lastTestedAt: DateTime? = null,
    isPinned: Boolean = false,
) : FlowMakerWithRegistry<Deck>() {

    // Java sees no constructor with a DateTime parameter (an inline class), so it calls this one.
    constructor(ownerId: Long, name: String, cards: ReadOnlyList<Card>, settings: Card2) :
        this(ownerId, name, cards, settings, null, false)

    val id: Long get() = ownerId

    var name by flowOf(name)

    var cards by flowOfIndexedList(cards)

    var exercisePreference by flowOf(settings)

    val settings: Card2 get() = exercisePreference

    val properties: Card2 get() = exercisePreference

    val createdAt: DateTime get() = DateTime.fromUnix(ownerId)

    var lastTestedAt by flowOf(lastTestedAt)

    var isPinned by flowOf(isPinned)

    /**
     * Cards are copied; the exercise preference is kept as the same instance, since presets are
     * shared between decks.
     */
    override fun copy() = Deck(ownerId, name, cards.copy(), exercisePreference, lastTestedAt, isPinned)
}
