/*
 * Saves and restores PronunciationScreenState as JSON, storing only the ownerId of the selected
 * Tip's state. Restoring scans the Tip enum constants for one whose state.ownerId equals the saved
 * id. The key defaults to the screen state's simple name.
 */
package app.persistence.shortterm

import com.sydarex.temly.AppDatabase
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import app.presentation.pronunciationplan.PronunciationScreenState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class PronunciationPlanScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = PronunciationScreenState::class.simpleName!!
) :
    JsonStateStore<PronunciationScreenState, PronunciationPlanScreenStateProvider.SerializableState>(json, database) {
    override val serializer = SerializableState.serializer()
    override fun deserialize(serializableState: SerializableState): PronunciationScreenState {
        // If no constant matches, tip becomes null. If two constants share an ownerId, the first
        // one declared wins.
        val tip = Tip.values().firstOrNull {
            it.state.ownerId == serializableState.tipId
        }
        return PronunciationScreenState(tip)
    }

    override fun serialize(state: PronunciationScreenState): SerializableState {
        // A null tip and a tip with a null state both save tipId as null.
        return SerializableState(
            tipId = state.tip?.state?.ownerId
        )
    }

    @Serializable
    data class SerializableState(val tipId: Long?)
}
