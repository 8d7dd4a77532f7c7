/*
 * Saves and restores TipFlowMaker through JsonStateStore by keeping only its tip's owner id, then
 * rebuilding it by matching that id against the Tip values.
 */
package app.persistence.shortterm

import com.sydarex.temly.AppDatabase
import app.pronunciation.language.TipFlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class PronunciationScreenStateProvider(
        json: Json,
        database: AppDatabase,
        override val key: String = TipFlowMaker::class.qualifiedName!!

) : JsonStateStore<TipFlowMaker, PronunciationScreenStateProvider.SerializableState>(json, database) {

    override val serializer: KSerializer<SerializableState> =
            SerializableState.serializer()

    override fun toSerializableState(state: TipFlowMaker): SerializableState =
            SerializableState(
                    tipId = state.tip?.state?.ownerId
            )

    override fun toState(serializableState: SerializableState): TipFlowMaker =
            TipFlowMaker(
                    tip = Tip.values().find {
                        it.state.ownerId == serializableState.tipId
                    }
            )

    @Serializable
    data class SerializableState(
            val tipId: Long?
    )
}
