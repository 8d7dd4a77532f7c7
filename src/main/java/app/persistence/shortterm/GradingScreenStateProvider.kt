/*
 * Maps grading screen state to a serializable record and back for a JsonStateStore built on the
 * given Json and database. The tip is kept only as its state's ownerId and rebuilt by lookup,
 * while the dialog purpose passes through unchanged.
 */
package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import com.sydarex.temly.presentation.screen.grading.GradingScreenState
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class GradingScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = GradingScreenState::class.simpleName!!,
) :
    JsonStateStore<GradingScreenState, GradingScreenStateProvider.SerializableState>(json, database) {

    @Serializable
    data class SerializableState(val tipId: Long?, val dialogPurpose: GradingScreenState.DialogPurpose?)

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    override fun toState(serializableState: SerializableState): GradingScreenState {
        /**
         * This searches all Tip values in order and takes the first whose ownerId equals the
         * stored id; if none matches, the restored tip is null.
         */
        val tip = Tip.values().find { it.state.ownerId == serializableState.tipId }
        return GradingScreenState(tip, serializableState.dialogPurpose)
    }

    override fun toSerializable(state: GradingScreenState): SerializableState {
        return SerializableState(state.tip?.state?.ownerId, state.dialogPurpose)
    }

}
