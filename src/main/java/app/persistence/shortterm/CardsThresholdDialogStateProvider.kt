/*
 * Saves and restores CardsThresholdDialogState as JSON by copying its text and purpose into
 * SerializableState and back unchanged. It works through JsonStateStore under a key that defaults
 * to the state class's simple name.
 */
package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.presentation.screen.renmedor.CardsThresholdDialogState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class CardsThresholdDialogStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = CardsThresholdDialogState::class.simpleName!!
) :
    JsonStateStore<CardsThresholdDialogState, CardsThresholdDialogStateProvider.SerializableState>(
        json,
        database
    ) {

    override val serializer = SerializableState.serializer()

    override fun deserialize(serializableState: SerializableState) =
        CardsThresholdDialogState(serializableState.text, serializableState.purpose)

    override fun serialize(state: CardsThresholdDialogState) =
        SerializableState(state.text, state.purpose)

    @Serializable
    data class SerializableState(
        val text: String,
        val purpose: CardsThresholdDialogState.Purpose?=null
    )
}
