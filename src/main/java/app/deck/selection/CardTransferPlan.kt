package app.deck.selection

import app.cards.DeckGroup
import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.sydarex.temly.presentation.screen.home.DeckSorting

/**
 * The deck review preference of the home screen: the deck list shown (null for all decks), the
 * deck order, and whether only decks with cards due for exercise are shown.
 */
class CardTransferPlan(
    id: Long,
    deckList: DeckGroup?,
    deckSorting: DeckSorting,
    displayOnlyDecksAvailableForExercise: Boolean,
) : FlowMakerWithRegistry<CardTransferPlan>() {

    override val ownerId = id

    var deckList by flowOf(deckList)

    val currentGroup: DeckGroup? get() = deckList

    var deckSorting by flowOf(deckSorting)

    var displayOnlyDecksAvailableForExercise by flowOf(displayOnlyDecksAvailableForExercise)

    /**
     * The deck list stays the same instance, as it is one of GlobalState.deckLists.
     */
    override fun copy() = CardTransferPlan(ownerId, deckList, deckSorting, displayOnlyDecksAvailableForExercise)
}
