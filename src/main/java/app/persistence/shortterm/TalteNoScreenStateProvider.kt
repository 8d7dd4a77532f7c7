/*
 * Persists TalteNoScreenState through JsonStateStore by copying its purpose into a serializable
 * record and back, one field in each direction.
 */
package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.presentation.screen.talteno.TalteNoScreenState
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class TalteNoScreenStateProvider(
        json: Json,
        database: AppDatabase,
        override val key: String = TalteNoScreenState::class.qualifiedName!!
) : JsonStateStore<TalteNoScreenState, TalteNoScreenStateProvider.SerializableState>(json, database) {

    /**
     * The serializer that kotlinx.serialization generates for SerializableState.
     */
    override val serializer: KSerializer<SerializableState> =
            SerializableState.serializer()

    override fun toSerializableState(state: TalteNoScreenState): SerializableState =
            SerializableState(
                    purpose = state.purpose
            )

    override fun toState(serializableState: SerializableState): TalteNoScreenState =
            TalteNoScreenState(
                    purpose = serializableState.purpose
            )

    @Serializable
    data class SerializableState(
            val purpose: TalteNoScreenState.Purpose
    )
}
