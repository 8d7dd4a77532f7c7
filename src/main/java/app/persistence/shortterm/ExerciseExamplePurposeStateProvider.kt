/*
 * Gives JsonStateStore the conversions for an ExerciseExamplePurpose, stored under a key the
 * caller supplies. Reading and writing only unwrap or wrap the purpose, with no other change.
 */
package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.domain.interactor.exercise.example.ExerciseExamplePurpose
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class ExerciseExamplePurposeStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String
) : JsonStateStore<ExerciseExamplePurpose, ExerciseExamplePurposeStateProvider.SerializableState>(
    json,
    database
) {

    /**
     * The wrapper makes the purpose serialize as a field named purpose inside an object, not as a
     * bare value.
     */
    @Serializable
    data class SerializableState(val purpose: ExerciseExamplePurpose)

    /**
     * The getter calls serializer() on each access instead of storing one instance.
     */
    override val serializer: KSerializer<SerializableState>
        get() = SerializableState.serializer()

    override fun fromSerializable(serializableState: SerializableState): ExerciseExamplePurpose {
        return serializableState.purpose
    }

    override fun toSerializable(state: ExerciseExamplePurpose): SerializableState {
        return SerializableState(state)
    }
}
