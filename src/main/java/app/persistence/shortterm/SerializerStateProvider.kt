/*
 * Stores a state type that is already serializable through JsonStateStore, using the given
 * serializer under the given key.
 */
package app.persistence.shortterm

import app.AppDatabase
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class SerializerStateProvider<SerializableState>(
    override val serializer: KSerializer<SerializableState>,
    json: Json,
    database: AppDatabase,
    override val key: String,
) : JsonStateStore<SerializableState, SerializableState>(json, database) {

    /**
     * Both conversions return their argument, so the stored form and the in-memory state are the
     * same value.
     */
    override fun toState(serializableState: SerializableState) = serializableState

    override fun toSerializable(state: SerializableState) = state
}
