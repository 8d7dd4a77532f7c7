/*
 * Maps timer-settings screen state to a flat serializable record and back, for the JsonStateStore
 * base class built from the given Json and AppDatabase; the tip is kept only as an id and rebuilt
 * by lookup.
 */
package com.sydarex.temly.persistence.shortterm

import app.AppDatabase
import app.persistence.shortterm.JsonStateStore
import c.d.a.f.b.timersettings.TimerSettingsScreenState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class MotivationalTimerScreenStateProvider(
    json: Json,
    database: AppDatabase,
    override val key: String = TimerSettingsScreenState::class.qualifiedName!!,
) : JsonStateStore<TimerSettingsScreenState, MotivationalTimerScreenStateProvider.SerializableState>(json, database) {

    @Serializable
    data class SerializableState(
        val tipId: Long?,
        val isTimerEnabled: Boolean,
        val timeInput: String,
    )

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    override fun toDomainState(serializableState: SerializableState): TimerSettingsScreenState {
        return TimerSettingsScreenState(
            tip = Tip.values().firstOrNull { it.state.ownerId == serializableState.tipId },
            isTimerEnabled = serializableState.isTimerEnabled,
            timeInput = serializableState.timeInput
        )
    }

    override fun toSerializableState(state: TimerSettingsScreenState): SerializableState {
        return SerializableState(
            tipId = state.tip?.state?.ownerId,
            isTimerEnabled = state.isTimerEnabled,
            timeInput = state.timeInput,
        )
    }

}
