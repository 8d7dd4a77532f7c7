package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import app.ralretec.DeckSession
import app.ralretec.RalreTec
import kotlinx.serialization.json.Json

/**
 * Keeps the open cards editor. Decks and cards are restored by id from globalState, so decks must
 * be loaded before restoring.
 */
class ShortTermRepository(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    override val key: String = RalreTec::class.simpleName!!,
) : JsonStateStore<RalreTec, SerializableRalreTecState>(json, database) {

    override val serializer = SerializableRalreTecState.serializer()

    override fun toSerializable(state: RalreTec): SerializableRalreTecState = when (state) {
        is DeckSession -> SerializableDeckSessionState(
            deckIds = listOf(state.deck.id),
            currentCardIndex = state.config.currentPosition,
            editableCards = state.config.editableCards.map { it.toPronunciationRecord() },
            isMultiDeck = state.isMultiDeck,
            startPosition = state.config.startPosition,
        )
    }

    override fun fromSerializable(serializableState: SerializableRalreTecState): RalreTec {
        val decksById = globalState.decks.associateBy { it.id }
        val cardsById = globalState.decks.flatMap { it.cards }.associateBy { it.id }
        return when (serializableState) {
            is SerializableDeckSessionState -> DeckSession(
                deck = decksById.getValue(serializableState.deckIds.single()),
                isMultiDeck = serializableState.isMultiDeck,
                config = RalreTec.DeckSessionConfig(
                    serializableState.editableCards.map { it.toEditableCard(decksById, cardsById) },
                    serializableState.startPosition,
                ).also { it.currentPosition = serializableState.currentCardIndex },
                deckDataProvider = globalState,
            )
        }
    }
}
