package app.deck.selection

/**
 * Tells the home deck list to rebuild, through the home state's updateDeckListSignal.
 */
class DeckListUpdates(private val homeScreenState: HomeScreenState) {

    fun publish(signal: Unit) {
        homeScreenState.updateDeckListSignal = signal
    }
}
