/*
 * Persists the SoldaTro screen state through JsonStateStore by storing only the deck id and the
 * tabs. On restore, it rebuilds the screen state by finding that deck in the shared GlobalState.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import app.soldatro.tabs.SoldaTroScreenState
import app.soldatro.tabs.SoldaTroTabs
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class SoldaTroStateProvider(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    override val key: String = SoldaTroScreenState::class.simpleName!!,
) : JsonStateStore<SoldaTroScreenState, SoldaTroStateProvider.SerializableState>(
    json,
    database
) {

    override val serializer = SerializableState.serializer()

    /**
     * Throws NoSuchElementException when no deck in globalState.decks has the stored deckId.
     */
    override fun toState(serializableState: SerializableState): SoldaTroScreenState {
        return SoldaTroScreenState(
            globalState.decks.first { it.id == serializableState.deckId },
            serializableState.tabs,
        )
    }

    override fun toSerializable(state: SoldaTroScreenState): SerializableState {
        return SerializableState(
            state.deck.id,
            state.tabs,
        )
    }

    /**
     * Only the deck's id is kept, not the deck itself, so toState must look the deck up again.
     */
    @Serializable
    data class SerializableState(
        val deckId: Long,
        val tabs: SoldaTroTabs,
    )
}
