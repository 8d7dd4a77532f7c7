/*
 * Converts the open cards editor, a RalreTec, to a JSON-ready snapshot and back, and
 * JsonStateStore keeps that snapshot in the database under key. toSerializable records deck ids,
 * the position, the edited cards as PronunciationDialogRecords and the pending copy, move and
 * remove lists. fromSerializable rebuilds the editor by looking each id up again among
 * globalState's decks.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import app.ralretec.DeckSession
import app.ralretec.PlayingRalreTec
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

    /**
     * Both branches build a snapshot with empty change lists, and the shared copy then fills in
     * the added, moved and removed cards, so pending changes are kept for either kind of editor.
     */
    override fun toSerializable(state: RalreTec): SerializableRalreTecState = when (state) {
        is DeckSession -> SerializableDeckSessionState(
            deckIds = listOf(state.deck.id),
            currentCardIndex = state.config.currentPosition,
            editableCards = state.config.editableCards.map { it.toPronunciationRecord() },
            isMultiDeck = state.isMultiDeck,
            startPosition = state.config.startPosition,
        )
        // The running exercise or player is not kept: a restored editor saves to the cards only.
        is PlayingRalreTec -> SerializableDeckSessionState(
            deckIds = state.config.editableCards.map { it.deck.id }.distinct(),
            currentCardIndex = state.config.currentPosition,
            editableCards = state.config.editableCards.map { it.toPronunciationRecord() },
            isMultiDeck = true,
            startPosition = state.config.startPosition,
        )
    }.copy(
        addedCards = state.addedCards.map { SerializableCardCopying(it.question, it.answer, it.targetDeck.id) },
        movedCards = state.movedCards.map { SerializableCardMoving(it.editableCard.toPronunciationRecord(), it.positionInSource, it.targetDeck.id) },
        removedCards = state.removedCards.map { SerializableCardRemoving(it.editableCard.toPronunciationRecord(), it.positionInSource) },
    )

    override fun fromSerializable(serializableState: SerializableRalreTecState): RalreTec {
        // Both maps are built once per restore, and every card, move and removal below is resolved
        // through them.
        val decksById = globalState.decks.associateBy { it.id }
        // Cards of all decks go into one map, so a card id that appears twice keeps only the card
        // seen last.
        val cardsById = globalState.decks.flatMap { it.cards }.associateBy { it.id }
        return when (serializableState) {
            is SerializableDeckSessionState -> {
                // The saved position is set on the config after it is built, not passed to the
                // constructor.
                val config = RalreTec.DeckSessionConfig(
                    serializableState.editableCards.map { it.toEditableCard(decksById, cardsById) },
                    serializableState.startPosition,
                ).also { it.currentPosition = serializableState.currentCardIndex }
                // A snapshot with exactly one deck id becomes a DeckSession, and any other count
                // becomes a PlayingRalreTec. For example, a PlayingRalreTec whose cards all came
                // from one deck was saved with one id, so it comes back as a DeckSession with
                // isMultiDeck true.
                if (serializableState.deckIds.size != 1) {
                    PlayingRalreTec(config, exercise = null, player = null)
                } else DeckSession(
                    deck = decksById.getValue(serializableState.deckIds.single()),
                    isMultiDeck = serializableState.isMultiDeck,
                    config = config,
                    deckDataProvider = globalState,
                )
            }
        }.also { ralreTec ->
            ralreTec.addedCards = serializableState.addedCards.map {
                // getValue throws NoSuchElementException if the target deck is no longer among
                // globalState's decks, so restoring fails rather than dropping the change.
                RalreTec.CardCopying(it.copyOfQuestion, it.copyOfAnswer, decksById.getValue(it.targetDeckId))
            }
            ralreTec.movedCards = serializableState.movedCards.map {
                RalreTec.CardMoving(it.serializableEditableCard.toEditableCard(decksById, cardsById), it.positionInSource,
                    decksById.getValue(it.targetDeckId))
            }
            ralreTec.removedCards = serializableState.removedCards.map {
                RalreTec.CardRemoving(it.serializableEditableCard.toEditableCard(decksById, cardsById), it.positionInSource)
            }
        }
    }
}
