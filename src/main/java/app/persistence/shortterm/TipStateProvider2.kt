/*
 * Stores a CardInversionState as JSON by keeping only the ownerId of its tip's state, and rebuilds
 * it by finding the Tip enum value with that ownerId.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.ui.cardinversion.CardInversionState
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Unless a key is passed, it defaults to CardInversionState's simple class name.
 */
class TipStateProvider2(
    json: Json,
    database: AppDatabase,
    key: String = CardInversionState::class.simpleName!!,
) : JsonStateStore<CardInversionState, TipStateProvider2.SerializableState>(json, database) {
    override val key = key
    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()


    override fun saveState(state: CardInversionState) : TipStateProvider2.SerializableState {
        return TipStateProvider2.SerializableState(
            tipId = state.tip?.state?.ownerId,
        )
    }

    override fun restoreState(serializableState: TipStateProvider2.SerializableState): CardInversionState {
        // Takes the first Tip whose state ownerId equals the stored id, so an id that matches no
        // Tip restores a null tip.
        val restoredTip = Tip.values().firstOrNull { it.state.ownerId == serializableState.tipId }
        return CardInversionState(
            tip = restoredTip
        )
    }

    /**
     * SerialName sets the serialized type name explicitly, so it does not follow this class's name
     * or package.
     */
    @Serializable
    @SerialName("com.sydarex.temly.persistence.shortterm.CardInversionScreenStateProvider.SerializableState")
    data class SerializableState(
        val tipId: Long?,
    )
}
