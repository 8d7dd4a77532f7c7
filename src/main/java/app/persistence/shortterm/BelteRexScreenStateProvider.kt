package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.presentation.screen.belterex.BelteRexScreenState
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The default key is the simple class name, so renaming BelteRexScreenState changes the key. The
 * !! only fails for classes without a simple name, such as anonymous ones.
 */
internal class BelteRexScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = BelteRexScreenState::class.simpleName!!,
) : JsonStateStore<BelteRexScreenState, BelteRexScreenStateProvider.SerializableState>(json, database) {


    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    override fun toState(serializableState: SerializableState): BelteRexScreenState {
        return BelteRexScreenState(serializableState.purpose, serializableState.isTipVisible )
    }

    override fun toSerializable(state: BelteRexScreenState): SerializableState {
        return SerializableState(state.purpose, state.isTipVisible)
    }

    /**
     * Property names become the JSON field names of the stored state.
     */
    @Serializable
    data class SerializableState(
        val purpose: BelteRexScreenState.Purpose,
        val isTipVisible: Boolean
    )


}
