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
 * Stores one State as JSON under getKey(), through SerializableState, whose equals decides what
 * counts as unchanged.
 */
abstract class JsonStateStore<State, SerializableState : Any>(
    private val json: Json,
    database: AppDatabase
) : StateHolder<State> {

    /**
     * Written on an IO thread, read on the caller's thread.
     */
    @Volatile
    private var lastSerialized: SerializableState? = null

    private val repository: DbQueries = database.dbQueries()

    final override fun getState(): State {
        // A null jsonData throws rather than giving a default.
        val jsonData = repository.getByKey(getKey()).executeAsOneOrNull()
            ?: throw NoSuchElementException("jsonData by key '${getKey()}' was not found")
        val serialized = Json.decodeFromString(getSerializer(), jsonData)

        return deserialize(serialized)
    }

    final override fun setState(state: State) {
        val serializableState = serialize(state)

        // Only persist when the serialized form actually changed
        if (serializableState != lastSerialized) {
            // The save is asynchronous: setState returns before the write, so an immediate
            // getState may read the older value.
            GlobalScope.launch(Dispatchers.IO) {
                lastSerialized = serializableState

                repository.save(
                    SerializableDb(
                        key = getKey(),
                        jsonData = json.encodeToString(getSerializer(), lastSerialized!!)
                    )
                )
            }
        }
    }

    abstract fun deserialize(state: SerializableState): State
    abstract fun serialize(state: State): SerializableState
    abstract fun getKey(): String
    abstract fun getSerializer(): KSerializer<SerializableState>
}
