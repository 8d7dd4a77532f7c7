/*
 * Saves a TipEditorState as JSON that holds only the owner id of its tip, and restores it by
 * finding the Tip value with that id. The JsonStateStore base receives the Json and the database,
 * while this class overrides its key, its serializer and both conversions.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.intervals.di.TipEditorState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class IntervalsScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = TipEditorState::class.qualifiedName!!,
) : JsonStateStore<TipEditorState, IntervalsScreenStateProvider.SerializableState>(
    json,
    database,
) {
    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.IntervalsScreenStateProvider.SerializableState")
    data class SerializableState(val tipId: Long?)

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    override fun toSerializable(state: TipEditorState): SerializableState {
        /**
         * A null tip and a tip state with a null ownerId both store tipId as null.
         */
        return SerializableState(state.tip?.state?.ownerId)
    }

    override fun toState(serializableState: SerializableState): TipEditorState {
        // Unknown or missing ids map to no tip
        val tip = Tip.values().firstOrNull { it.state.ownerId == serializableState.tipId }
        return TipEditorState(tip)
    }
}
