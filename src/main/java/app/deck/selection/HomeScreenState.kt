package app.deck.selection

import app.cards.Deck
import com.soywiz.klock.DateTime
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.home.ChooseDeckListDialogPurpose
import com.sydarex.temly.presentation.screen.home.DeckSelection

/**
 * What the home screen shows besides the app-wide state. Setting updateDeckListSignal, even to
 * the same Unit, tells the observers to rebuild the deck list.
 */
class HomeScreenState : FlowMaker<HomeScreenState>() {

    var chooseDeckListDialogPurpose: ChooseDeckListDialogPurpose? by initially(null)

    var searchText: String by initially("")

    /**
     * The deck whose options sheet is open; null while none is.
     */
    var deckForDeckOptionMenu: Deck? by initially(null)

    /**
     * Null while the home screen is not in selection mode.
     */
    var deckSelection: DeckSelection? by initially(null)

    var updateDeckListSignal: Unit by initially(Unit)

    /**
     * True while files handed to the app are being read.
     */
    var isLoading: Boolean by initially(false)

    /**
     * What the no-exercise-card dialog shows: the one deck the exercise was asked for (null for
     * several decks) and when its next card becomes due (null when none will).
     */
    var card: Deck? by initially(null)

    var dueTime: DateTime? by initially(null)
}
