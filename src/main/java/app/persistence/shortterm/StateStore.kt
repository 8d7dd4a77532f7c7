package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import com.sydarex.temly.domain.schedule.player.PlayerEditor
import com.sydarex.temly.domain.schedule.player.PlayerItem
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Keeps the player's queue and position under [key], so the player goes on where it stopped. Cards
 * are stored by id and looked up in [prefs] again on load; cards removed since are left out.
 */
class StateStore(
    json: Json,
    database: AppDatabase,
    private val prefs: GlobalState,
    userKey: String = "PlayerState",
) : JsonStateStore<PlayerEditor.ExerciseQuestionState, StateStore.SerializableState>(json, database) {

    override val key: String = userKey

    override val serializer: KSerializer<SerializableState> = SerializableState.serializer()

    @Serializable
    data class SerializableItem(
        val cardId: Long,
        val deckId: Long,
        val isInverted: Boolean,
    )

    @Serializable
    data class SerializableState(
        val items: List<SerializableItem>,
        val currentPosition: Int,
        val currentLap: Int,
        val isCompleted: Boolean,
    )

    override fun fromState(state: PlayerEditor.ExerciseQuestionState) = SerializableState(
        state.playingCards.map { SerializableItem(it.card.id, it.deck.id, it.isInverted) },
        state.currentPosition,
        state.currentLap,
        state.isCompleted,
    )

    override fun toDomainState(serializableState: SerializableState): PlayerEditor.ExerciseQuestionState {
        val decksById = prefs.decks.associateBy { it.id }
        val items = serializableState.items.mapNotNull { item ->
            val deck = decksById[item.deckId] ?: return@mapNotNull null
            val card = deck.cards.find { it.id == item.cardId } ?: return@mapNotNull null
            PlayerItem(card, deck, item.isInverted)
        }
        return PlayerEditor.ExerciseQuestionState(
            items,
            serializableState.currentPosition.coerceIn(0, (items.size - 1).coerceAtLeast(0)),
            serializableState.currentLap,
            serializableState.isCompleted,
        )
    }

    /**
     * The saved state, or an empty queue when none was saved yet.
     */
    fun load(): PlayerEditor.ExerciseQuestionState =
        try {
            getState()
        } catch (e: NoSuchElementException) {
            PlayerEditor.ExerciseQuestionState(emptyList())
        }

    fun save(state: PlayerEditor.ExerciseQuestionState) = setState(state)
}
