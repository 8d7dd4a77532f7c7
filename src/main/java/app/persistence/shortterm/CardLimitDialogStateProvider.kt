/*
 * Persists the card limit dialog state as JSON by mapping CardLimitDialogState to and from a
 * @Serializable copy, with the json and database handed to the JsonStateStore base.
 * toSerializableState copies both fields out for writing, and toState rebuilds the dialog state
 * from a decoded copy.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.exercise.cardfilter.limit.CardLimitDialogState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The key defaults to the class's simple name, "CardLimitDialogState"; the !! cannot fail here,
 * because a named class always has a simple name.
 */
class CardLimitDialogStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = CardLimitDialogState::class.simpleName!!,
) : JsonStateStore<CardLimitDialogState, CardLimitDialogStateProvider.SerializableState>(json, database) {

    /**
     * This is the serializer the kotlinx.serialization plugin generates for SerializableState.
     */
    override val serializer = SerializableState.serializer()

    override fun toState(serializableState: SerializableState) =
        CardLimitDialogState(
            isNoLimit = serializableState.isNoLimit,
            dialogText = serializableState.dialogText,
        )

    override fun toSerializableState(state: CardLimitDialogState) = SerializableState(
        isNoLimit = state.isNoLimit,
        dialogText = state.dialogText,
    )

    @Serializable
    data class SerializableState(
        val isNoLimit: Boolean,
        val dialogText: String,
    )
}
