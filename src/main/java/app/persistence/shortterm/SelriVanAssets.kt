/*
 * Saves an import in progress as JSON through JsonStateStore and rebuilds it. Each file's raw
 * bytes are kept as Base64 text, its charset by name, its format by id and its target deck either
 * by name for a new deck or by id for an existing one. Parse errors keep their message and their
 * start and end as a pair. The index of the file being shown is kept as it is.
 */
package app.persistence.shortterm

import android.util.Base64
import app.AppDatabase
import app.cards.AbstractDeck
import app.cards.DeckHolder
import app.cards.GlobalState
import app.cards.NamedDeck
import app.cards.importer.CardDefaults
import app.cards.importer.CardPrototype
import app.cards.importer.CardsImporter.CardsImporterState
import app.cards.importer.ImportFormat
import app.cards.importer.Parser
import app.cards.importer.SelriVanFile
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.charset.Charset

/**
 * Keeps the files of an unfinished import, so the import screen comes back after the process is
 * killed. Decks are kept by id, formats by id among the predefined and the custom formats.
 */
class SelriVanAssets(
    json: Json,
    database: AppDatabase,
    private val globalState: GlobalState,
    private val cardDefaults: CardDefaults,
) : JsonStateStore<CardsImporterState, SelriVanAssets.SerializableState>(json, database) {

    /**
     * currentFileIndex points into files, so both are saved together.
     */
    @Serializable
    data class SerializableState(val files: List<SerializableFile>, val currentFileIndex: Int)

    @Serializable
    data class SerializableFile(
        val id: Long,
        val fileName: String,
        val content: String,
        val charsetName: String,
        val formatId: Long,
        val deckWhereToAdd: SerializableAbstractDeck,
        val cardPrototypes: List<CardPrototype>,
        val errors: List<SerializableError>
    )

    /**
     * A fixed key, so saving and restoring read and write the same record.
     */
    override val key = "CardsImporterState"

    override val serializer = SerializableState.serializer()

    fun getCardsImporterState(): CardsImporterState = getState()

    /**
     * Formats are searched among the predefined ones and then the custom ones; first throws when
     * the saved format id, or the id of an existing deck, is no longer found.
     */
    override fun toState(serializableState: SerializableState) = CardsImporterState(
        serializableState.files.map { file ->
            SelriVanFile(
                id = file.id,
                fileName = file.fileName,
                content = Base64.decode(file.content, Base64.NO_WRAP),
                charset = Charset.forName(file.charsetName),
                format = (ImportFormat.allFormats + cardDefaults.customFileFormats).first { it.id == file.formatId },
                deckWhereToAdd = toDeck(file.deckWhereToAdd),
                cardPrototypes = file.cardPrototypes,
                errors = file.errors.map {
                    // errorPair.first is the start and second the end, in the order
                    // toSerializableState writes them.
                    Parser.ParseError(it.message, Parser.Location(it.errorPair.first, it.errorPair.second))
                }
            )
        },
        serializableState.currentFileIndex
    )

    override fun toSerializableState(state: CardsImporterState) = SerializableState(
        state.files.map { file ->
            SerializableFile(
                id = file.id,
                fileName = file.fileName,
                content = Base64.encodeToString(file.content, Base64.NO_WRAP),
                charsetName = file.charset.name(),
                formatId = file.format.id,
                deckWhereToAdd = toSerializableDeck(file.deckWhereToAdd),
                cardPrototypes = file.cardPrototypes,
                errors = file.errors.map {
                    // NO_WRAP on both sides keeps the Base64 text on one line, and the bytes
                    // decode back unchanged.
                    SerializableError(it.message, it.location.start to it.location.end)
                }
            )
        },
        state.currentFileIndex
    )

    /**
     * A new deck comes back from its name alone; an existing one is looked up in the global state
     * by id.
     */
    private fun toDeck(deck: SerializableAbstractDeck): AbstractDeck = when (deck) {
        is SerializableNewDeck -> NamedDeck(deck.deckName)
        is SerializableExistingDeck -> DeckHolder(globalState.decks.first { it.id == deck.deckId })
    }

    /**
     * Only NamedDeck and DeckHolder can be saved; any other AbstractDeck makes saving throw
     * IllegalStateException.
     */
    private fun toSerializableDeck(deck: AbstractDeck): SerializableAbstractDeck = when (deck) {
        is NamedDeck -> SerializableNewDeck(deck.deckName)
        is DeckHolder -> SerializableExistingDeck(deck.deck.id)
        else -> error("Unknown implementation of AbstractDeck")
    }
}
