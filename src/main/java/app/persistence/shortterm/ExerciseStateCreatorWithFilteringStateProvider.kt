package app.persistence.shortterm

import app.cards.GlobalState
import app.AppDatabase
import app.quiz.hint.DeckSession
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The default key is the simple name of the state class this once stored, so data saved under
 * that name is read back.
 */
class ExerciseStateCreatorWithFilteringStateProvider(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    override val key: String = "ExerciseStateCreatorWithFilteringState"
) : JsonStateStore<DeckSession.State, ExerciseStateCreatorWithFilteringStateProvider.SerializableState>(
    json,
    database
) {

    @Serializable
    data class SerializableState(val deckIds: List<Long>)

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    /**
     * Only deck ids are persisted. Ids missing from globalState.decks are silently dropped, the
     * result follows globalState.decks order, and the card filter always comes from current global
     * state.
     */
    override fun fromSerializable(serializableState: SerializableState): DeckSession.State {
        return DeckSession.State(
            globalState.decks.filter { it.id in serializableState.deckIds },
            globalState.cardFilter
        )
    }

    override fun toSerializable(state: DeckSession.State): SerializableState {
        return SerializableState(state.decks.map { it.id })
    }
}
