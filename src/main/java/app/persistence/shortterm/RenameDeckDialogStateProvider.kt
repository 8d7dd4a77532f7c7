/*
 * Saves and restores the rename-deck dialog's state through JsonStateStore by converting it to and
 * from a serializable form. Decks are stored by id only and looked up again in globalState.decks
 * on restore, so those decks must be loaded before fromSerializable runs. Each of the five purpose
 * variants maps to exactly one counterpart in each direction.
 */
package app.persistence.shortterm

import app.AppDatabase
import app.cards.GlobalState
import app.persistence.shortterm.SerializableRenameDeckDialogPurpose.ToCreateNewDeck
import app.persistence.shortterm.SerializableRenameDeckDialogPurpose.ToCreateNewForTalteNo
import app.persistence.shortterm.SerializableRenameDeckDialogPurpose.ToRenameExistingDeck
import app.persistence.shortterm.SerializableRenameDeckDialogPurpose.ToRenameExistingDeckOnHomeScreen
import app.persistence.shortterm.SerializableRenameDeckDialogPurpose.ToRenameNewDeckForFileImport
import app.ui.renamedeck.RenameDeckDialogState
import app.ui.renamedeck.RenameDeckPurpose
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Unless another key is passed, the state is stored under the simple class name of
 * RenameDeckDialogState.
 */
class RenameDeckDialogStateProvider(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    override val key: String = RenameDeckDialogState::class.simpleName!!,
) : JsonStateStore<RenameDeckDialogState, RenameDeckDialogStateProvider.SerializableState>(json, database) {

    /**
     * Stored form: the purpose as a serializable variant, plus the deck name typed so far.
     */
    @Serializable
    data class SerializableState(
        val purpose: SerializableRenameDeckDialogPurpose,
        val typedDeckName: String,
    )

    override val serializer = SerializableState.serializer()

    /**
     * For deck-backed purposes the saved id must match a deck in globalState.decks, or first
     * throws NoSuchElementException.
     */
    override fun fromSerializable(serializableState: SerializableState) = RenameDeckDialogState(
        purpose = when (val purpose = serializableState.purpose) {
            is ToRenameExistingDeck -> RenameDeckPurpose.ExistingDeck(globalState.decks.first { it.id == purpose.deckId })
            is ToRenameExistingDeckOnHomeScreen -> RenameDeckPurpose.DeckCopy(globalState.decks.first { it.id == purpose.deckId })
            ToRenameNewDeckForFileImport -> RenameDeckPurpose.NewDeck
            ToCreateNewDeck -> RenameDeckPurpose.Delete
            ToCreateNewForTalteNo -> RenameDeckPurpose.Default
        },
        typedDeckName = serializableState.typedDeckName,
    )

    /**
     * Only each deck's id is kept, so a deck saved with id 7 comes back as whichever deck in
     * globalState.decks has id 7.
     */
    override fun toSerializable(state: RenameDeckDialogState): SerializableState = SerializableState(
        purpose = when (val p = state.purpose) {
            is RenameDeckPurpose.ExistingDeck -> ToRenameExistingDeck(p.deck.id)
            is RenameDeckPurpose.DeckCopy -> ToRenameExistingDeckOnHomeScreen(p.deck.id)
            RenameDeckPurpose.NewDeck -> ToRenameNewDeckForFileImport
            RenameDeckPurpose.Delete -> ToCreateNewDeck
            RenameDeckPurpose.Default -> ToCreateNewForTalteNo
        },
        typedDeckName = state.typedDeckName,
    )
}
