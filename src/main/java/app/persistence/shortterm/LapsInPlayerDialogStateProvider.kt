/*
 * Maps LapsDialogState to and from the flat SerializableState and gives JsonStateStore the
 * serializer and key it needs, so the dialog's lap settings persist as JSON through the app
 * database.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.laps.dialog.LapsDialogState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Persists the state of the laps dialog in the player as JSON.
 */
class LapsInPlayerDialogStateProvider(
    json: Json, 
    database: AppDatabase,
    // defaults to the simple class name of LapsDialogState
    override val key: String = LapsDialogState::class.simpleName!!
) : JsonStateStore<LapsDialogState, LapsInPlayerDialogStateProvider.SerializableState>(json, database) {
    
    /**
     * Holds the same two fields as LapsDialogState; numberOfLapsInput stays a String, so whatever
     * was entered comes back unchanged.
     */
    @Serializable
    data class SerializableState(
        val isInfinitely: Boolean,
        val numberOfLapsInput: String,
    )
    
    override val serializer = SerializableState.serializer()
    /**
     * toState and fromState copy the same two fields, so a value round-trips unchanged.
     */
    override fun toState(serializableState: SerializableState) = LapsDialogState(
        isInfinitely = serializableState.isInfinitely,
        numberOfLapsInput = serializableState.numberOfLapsInput,
    )
    override fun fromState(state: LapsDialogState) = SerializableState(
        isInfinitely = state.isInfinitely,
        numberOfLapsInput = state.numberOfLapsInput,
    )
}
