/*
 * Store for the card inversion screen. When it becomes active, it runs the long-term saver and
 * then places its screen state in the holder. Each event either sets the deck's card inversion
 * through DeckSettings or clears the tip.
 */
package app.ui.cardinversion

import app.core.base.Action
import app.core.base.StateHolder
import app.core.presenter.BaseStore
import app.deck.settings.DeckSettings
import com.sydarex.temly.domain.entity.CardInversion

/**
 * Handles the card inversion screen: Normal, Inverted, Flipping and Unknown choose Off, On,
 * Randomly and EveryOtherLap; Hidden closes the tip.
 */
class CardInversionScreen(
    private val deckSettings: DeckSettings,
    private val screenState: CardInversionState,
    private val longTermStateSaver: Action,
    private val screenStateHolder: StateHolder<CardInversionState>,
) : BaseStore<CardInversionSide, Nothing>() {

    override fun onActive() {
        // The saver runs before the screen state is handed to the holder.
        longTermStateSaver.execute()
        screenStateHolder.setState(screenState)
    }

    override fun handleEvent(event: CardInversionSide) {
        when (event) {
            CardInversionSide.Normal -> deckSettings.setCardInversion(CardInversion.Off)
            CardInversionSide.Inverted -> deckSettings.setCardInversion(CardInversion.On)
            CardInversionSide.Flipping -> deckSettings.setCardInversion(CardInversion.Randomly)
            CardInversionSide.Unknown -> deckSettings.setCardInversion(CardInversion.EveryOtherLap)
            // Hidden changes only the screen state. The deck's inversion stays as it was.
            CardInversionSide.Hidden -> screenState.tip = null
        }
    }
}
