/*
 * Saves the pronunciation event dialog's temporary state through JsonStateStore by converting
 * between the mutable PronunciationDialogState and an immutable serializable snapshot. Three
 * fields are copied each way: toSerializableState captures them, and toRecord writes them into a
 * fresh state.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.presentation.pronunciationplan.DialogPurpose
import app.presentation.pronunciationplan.PronunciationDialogState
import com.sydarex.temly.presentation.screen.pronunciationplan.PronunciationEventType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps the temporary state of the pronunciation event dialog,
 * stored as JSON under [key].
 */
class PronunciationEventDialogStateProvider(
    json: Json,
    database: AppDatabase,
    key: String = PronunciationDialogState::class.simpleName!!
) : JsonStateStore<
        PronunciationDialogState,
        PronunciationEventDialogStateProvider.SerializableState
>(json, database) {

    // By default the key is the state class's simple name, "PronunciationDialogState"; callers can
    // pass another key.
    override val key = key

    override val serializer = SerializableState.serializer()

    override fun toRecord(serializableState: SerializableState) =
        PronunciationDialogState().apply {
            // The state is built new, so any property not copied here keeps its default.
            dialogPurpose = serializableState.dialogPurpose
            selectedRadioButton = serializableState.selectedRadioButton
            delayInput = serializableState.delayInput
        }

    override fun toSerializableState(state: PronunciationDialogState) = SerializableState(
        dialogPurpose = state.dialogPurpose,
        selectedRadioButton = state.selectedRadioButton,
        delayInput = state.delayInput
    )

    // @SerialName keeps the serial name fixed regardless of this class's package. Both nullable
    // fields allow nothing to be chosen, and delayInput stays unparsed text.
    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.PronunciationEventDialogStateProvider.SerializableState")
    data class SerializableState(
        val dialogPurpose: DialogPurpose?,
        val selectedRadioButton: PronunciationEventType?,
        val delayInput: String
    )
}
