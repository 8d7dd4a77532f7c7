/*
 * Saves and restores a CardSearcher as JSON through JsonStateStore, keeping only the id of the
 * deck it was limited to. Saving reads that id from a SingleDeck search area. Restoring looks the
 * id up in globalState.decks. A missing or unknown id falls back to a searcher built from
 * globalState.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import search.CardsSearcher as CardSearcher
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class CardsSearcherProvider(
    private val globalState: GlobalState,
    json: Json,
    database: AppDatabase,
    override val key: String = CardSearcher::class.simpleName!!
) : JsonStateStore<CardSearcher, CardsSearcherProvider.SerializableState>(json, database) {

    override val serializer = SerializableState.serializer()

    /**
     * A null deckId and an id that matches no deck both end in CardSearcher(globalState). For
     * example, a saved deckId 5 with decks 3 and 7 present gives the globalState searcher.
     */
    override fun deserialize(serializableState: SerializableState) =
        serializableState.deckId?.let {
            // firstOrNull gives null if no deck in globalState.decks has the saved id.
            globalState.decks.firstOrNull { deck -> deck.id == it }?.let { deck -> CardSearcher(deck) }
        } ?: CardSearcher(globalState)

    override fun serialize(state: CardSearcher): SerializableState {
        // Any search area other than SingleDeck gives a null deckId, so on restore it goes through
        // the fallback.
        val deck = (state.state.searchArea as? CardSearcher.SearchArea.SingleDeck)?.deck
        return SerializableState(deck?.id)
    }

    @Serializable
    data class SerializableState(val deckId: Long?)
}
