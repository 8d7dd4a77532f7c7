/*
 * Persists QuestionDisplayScreenState through JsonStateStore by keeping only its tip's owner id,
 * and restores it by looking that id up among the Tip values.
 */
package app.persistence.shortterm

import com.sydarex.temly.AppDatabase
import com.sydarex.temly.presentation.screen.questiondisplay.QuestionDisplayScreenState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class QuestionDisplayScreenStateProvider(
        json: Json,
        database: AppDatabase,
        override val key: String = QuestionDisplayScreenState::class.qualifiedName!!
) : JsonStateStore<QuestionDisplayScreenState, QuestionDisplayScreenStateProvider.SerializableState>(json, database) {

    override val serializer: KSerializer<SerializableState> =
            SerializableState.serializer()

    override fun toSerializableState(state: QuestionDisplayScreenState): SerializableState =
            SerializableState(
                    tipId = state.tip?.state?.ownerId
            )

    override fun toState(serializableState: SerializableState): QuestionDisplayScreenState =
            QuestionDisplayScreenState(
                    tip = Tip.values().find {
                        it.state.ownerId == serializableState.tipId
                    }
            )

    @Serializable
    data class SerializableState(
        val tipId: Long?
    )
}
