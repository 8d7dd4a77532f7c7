package app.persistence.shortterm

import app.cards.GlobalState
import app.db.AppDatabase
import app.quiz.hint.ExerciseStateCreatorWithFilteringState
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The default key is the class's simple name, so renaming that class orphans data saved under the
 * old name.
 */
class ExerciseStateCreatorWithFilteringStateProvider(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    private val key: String = ExerciseStateCreatorWithFilteringState::class.simpleName!!
) : JsonStateStore<ExerciseStateCreatorWithFilteringState, ExerciseStateCreatorWithFilteringStateProvider.SerializableState>(
    json,
    database
) {

    @Serializable
    data class SerializableState(val deckIds: List<Long>)

    override fun getKey(): String {
        return key
    }

    override fun getSerializer(): KSerializer<SerializableState> {
        return SerializableState.serializer()
    }

    /**
     * Only deck ids are persisted. Ids missing from globalState.decks are silently dropped, the
     * result follows globalState.decks order, and trained lessons always come from current global
     * state.
     */
    override fun fromSerializable(serializableState: SerializableState): ExerciseStateCreatorWithFilteringState {
        return ExerciseStateCreatorWithFilteringState(
            globalState.decks.filter { it.id in serializableState.deckIds },
            globalState.successfullyTrainedLessons
        )
    }

    override fun toSerializable(state: ExerciseStateCreatorWithFilteringState): SerializableState {
        return SerializableState(state.selectedDeckList.map { it.id })
    }
}
