/*
 * Stores the preset dialog's purpose, typed name and pending delete id as JSON through the
 * JsonStateStore base. The state is mapped field by field into a @Serializable copy for writing,
 * and back into a fresh PresetDialogState when read.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.deck.preset.purpose.DialogPurpose
import app.deck.preset.purpose.PresetDialogState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The key has no default, so every caller must pass one.
 */
class PresetDialogStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String
) : JsonStateStore<PresetDialogState, PresetDialogStateProvider.SerializableState>(json, database) {

    override val serializer = SerializableState.serializer()

    override fun toState(serializableState: SerializableState) =
        PresetDialogState().apply {
            purpose = serializableState.purpose
            typedPresetName = serializableState.typedPresetName
            idToDelete = serializableState.idToDelete
        }


    override fun toSerializableState(state: PresetDialogState) = SerializableState(
        purpose = state.purpose,
        typedPresetName = state.typedPresetName,
        idToDelete = state.idToDelete,
    )

    /**
     * purpose and idToDelete are nullable, so a missing purpose or a missing delete target is kept
     * as null in both directions. DialogPurpose must be serializable for the generated serializer
     * to compile.
     */
    @Serializable
    data class SerializableState(
        val purpose: DialogPurpose?,
        val typedPresetName: String,
        val idToDelete: Long?,
    )
}
