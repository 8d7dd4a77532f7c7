package app.persistence.shortterm

import app.AppDatabase
import app.core.base.StateHolder
import app.db.DbQueries
import app.db.SerializableDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.util.NoSuchElementException

/**
 * Stores one State as JSON under key, through SerializableState, whose equals decides what
 * counts as unchanged.
 */
abstract class JsonStateStore<State, SerializableState>(
    private val json: Json,
    database: AppDatabase
) : StateHolder<State> {

    /**
     * Written on the caller's thread, read there and on an IO thread.
     */
    @Volatile
    private var lastSerialized: SerializableState? = null

    private val repository: DbQueries = database.dbQueries()

    final override fun getState(): State {
        // A key with no saved row throws rather than giving a default.
        val jsonData = repository.getByKey(key).executeAsOneOrNull()
            ?: throw NoSuchElementException("jsonData by key '$key' was not found")
        val serialized = json.decodeFromString(serializer, jsonData)

        return deserialize(serialized)
    }

    final override fun setState(state: State) {
        val serializableState = serialize(state)

        // Only persist when the serialized form actually changed
        if (serializableState != lastSerialized) {
            lastSerialized = serializableState
            // The save is asynchronous: setState returns before the write, so an immediate
            // getState may read the older value.
            GlobalScope.launch(Dispatchers.IO) {
                synchronized(this@JsonStateStore) {
                    if (lastSerialized !== serializableState) return@launch

                    repository.save(
                        SerializableDb(
                            key = key,
                            jsonData = json.encodeToString(serializer, serializableState)
                        )
                    )
                }
            }
        }
    }

    /**
     * Providers override one name of each mapping pair; each default passes on to the next name.
     */
    open fun deserialize(state: SerializableState): State = toState(state)
    open fun toState(serializableState: SerializableState): State = fromSerializable(serializableState)
    open fun fromSerializable(serializableState: SerializableState): State = restore(serializableState)
    open fun restore(serializableState: SerializableState): State = restoreState(serializableState)
    open fun restoreState(serializableState: SerializableState): State = toRecord(serializableState)
    open fun toRecord(serializableState: SerializableState): State = toDomainState(serializableState)
    open fun toDomainState(serializableState: SerializableState): State =
        throw NotImplementedError("${this::class.simpleName} maps no SerializableState to State")

    open fun serialize(state: State): SerializableState = toSerializable(state)
    open fun toSerializable(state: State): SerializableState = toSerializableState(state)
    open fun toSerializableState(state: State): SerializableState = snapshot(state)
    open fun snapshot(state: State): SerializableState = saveState(state)
    open fun saveState(state: State): SerializableState = fromState(state)
    open fun fromState(state: State): SerializableState =
        throw NotImplementedError("${this::class.simpleName} maps no State to SerializableState")

    abstract val key: String
    abstract val serializer: KSerializer<SerializableState>
}
