/*
 * Converts the last-tested filter dialog's state to and from a flat serializable form for the JSON
 * state store. It splits the displayed interval into its value and unit, then rebuilds the
 * interval when reading back.
 */
package app.client.core.data.shortterm

import app.AppDatabase
import app.persistence.shortterm.JsonStateStore
import c.d.a.f.b.intervalfilter.FilterDialogState
import com.sydarex.temly.presentation.screen.intervals.DisplayedInterval
import com.sydarex.temly.presentation.screen.lasttested.LastTestedFilterDialogCaller
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps the last-tested bound dialog's state while the dialog is open.
 */
class FilterDataStore(
    json: Json,
    database: AppDatabase,
    override val key: String = FilterDialogState::class.simpleName!!,
) : JsonStateStore<FilterDialogState, FilterDataStore.SerializableState>(json, database) {

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    /**
     * The arguments are positional, so they must follow FilterDialogState's constructor order, as
     * toSerializableState does.
     */
    override fun toState(serializableState: SerializableState) = FilterDialogState(
        serializableState.isFrom,
        serializableState.isZeroTimeSelected,
        DisplayedInterval(serializableState.value, serializableState.unit),
        serializableState.caller,
    )

    override fun toSerializableState(state: FilterDialogState) = SerializableState(
        state.isFrom,
        state.isZeroTimeSelected,
        state.interval.value,
        state.interval.unit,
        state.caller,
    )

    /**
     * value is nullable and is stored as it is, so an interval without a value reads back as null
     * again.
     */
    @Serializable
    data class SerializableState(
        val isFrom: Boolean,
        val isZeroTimeSelected: Boolean,
        val value: Int?,
        val unit: DisplayedInterval.IntervalUnit,
        val caller: LastTestedFilterDialogCaller,
    )
}
