package app.cards

import app.diff.ReadOnlyList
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
) : FlowMakerWithRegistry<Deck>() {

    val id: Long get() = ownerId

    var name by flowOf(name)

    var cards by flowOfIndexedList(cards)

    var exercisePreference by flowOf(settings)

    val settings: Card2 get() = exercisePreference

    val properties: Card2 get() = exercisePreference

    /**
     * Cards are copied; the exercise preference is kept as the same instance, since presets are
     * shared between decks.
     */
    override fun copy() = Deck(ownerId, name, cards.copy(), exercisePreference)
}
