/*
 * Saves the modify interval dialog's state as JSON: the grade being edited, plus the typed value
 * and the picked unit. The value stays nullable, so an empty or unparsable input comes back empty
 * and the dialog's OK still refuses it.
 */
package app.persistence.shortterm

import app.AppDatabase
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.intervals.modifyinterval.ModifyIntervalDialogState
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class ModifyIntervalStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = ModifyIntervalDialogState::class.simpleName!!,
) : JsonStateStore<ModifyIntervalDialogState, ModifyIntervalStateProvider.SerializableState>(json, database) {

    @Serializable
    data class SerializableState(
        val startGrade: Int,
        val value: Int?,
        val unit: DisplayedInterval.IntervalUnit,
    )

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    /**
     * Only the interval's value and unit are kept; toState rebuilds the DisplayedInterval from
     * them.
     */
    override fun toSerializable(state: ModifyIntervalDialogState) =
        SerializableState(state.startGrade, state.intervalState.value, state.intervalState.unit)

    override fun toState(serializableState: SerializableState) = ModifyIntervalDialogState(
        serializableState.startGrade,
        DisplayedInterval(serializableState.value, serializableState.unit),
    )
}
