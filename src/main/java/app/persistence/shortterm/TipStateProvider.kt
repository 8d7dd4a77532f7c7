/*
 * Saves which tip a TipFlowState shows as one nullable owner id in JSON through JsonStateStore. It
 * restores the tip by searching the Tip enum for the entry with that owner id.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.presentation.testingmethod.TipFlowState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class TipStateProvider(
    json: Json,
    db: AppDatabase,
    override val key: String = TipFlowState::class.simpleName!!,
) : JsonStateStore<TipFlowState, TipStateProvider.SerializableState>(json, db) {

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    /**
     * A state with no tip is stored as a null id.
     */
    override fun snapshot(state: TipFlowState) = SerializableState(
        state.tip?.state?.ownerId
    )

    // A stored id that matches no tip, or no stored id, restores to no tip.
    override fun restore(serializableState: SerializableState) = TipFlowState(
        Tip.values().firstOrNull { tip -> tip.state.ownerId == serializableState.tipId }
    )

    /**
     * The serial name is a fixed string, independent of this class's own name and package.
     */
    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.TestingMethodScreenStateProvider.SerializableState")
    data class SerializableState(
        val tipId: Long?,
    )

}
