package app.cards.importer

import app.cards.AbstractDeck
import app.cards.Card
import app.cards.Deck
import app.cards.DeckHolder
import app.cards.GlobalState
import app.cards.NamedDeck
import app.cards.schedule.CardUtils.generateId
import app.diff.asReadOnly
import cards.importer.ImportFile
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import java.nio.charset.Charset

/**
 * Imports the cards of the opened files: each file is read with its charset and format, the user
 * picks the cards, and the picked cards are added to a new or an existing deck.
 */
class CardsImporter(
    private val state: CardsImporterState,
    private val globalState: GlobalState,
    private val cardDefaults: CardDefaults
) {
    class CardsImporterState(
        files: List<SelriVanFile>,
        currentFileIndex: Int = 0
    ) : FlowMaker<CardsImporterState>() {
        var files by initially(files)
        var currentFileIndex by initially(currentFileIndex)
    }

    object Source {
        /**
         * Each file starts with the last used encoding, the format last used for its extension and
         * a new deck named after the file.
         */
        fun fromFiles(importFiles: List<ImportFile>, cardDefaults: CardDefaults): CardsImporterState {
            val files = importFiles.mapIndexed { index, importFile ->
                val format = when (importFile.fileName.substringAfterLast('.', "").lowercase()) {
                    ImportFormat.CSV_EXTENSION -> cardDefaults.lastUsedFormatForCsv
                    ImportFormat.TSV_EXTENSION -> cardDefaults.lastUsedFormatForTsv
                    else -> cardDefaults.lastUsedFormatForTxt
                }
                SelriVanFile(
                    id = index.toLong(),
                    fileName = importFile.fileName,
                    content = importFile.content,
                    charset = Charset.forName(cardDefaults.lastUsedEncodingName),
                    format = format,
                    deckWhereToAdd = NamedDeck(importFile.fileName.substringBeforeLast('.')),
                    cardPrototypes = emptyList(),
                    errors = emptyList()
                ).apply { parse() }
            }
            return CardsImporterState(files)
        }
    }

    fun getState(): CardsImporterState = state

    fun currentFile(): SelriVanFile = state.files[state.currentFileIndex]

    fun openFile(fileId: Long) {
        val index = state.files.indexOfFirst { it.id == fileId }
        if (index != -1) state.currentFileIndex = index
    }

    /**
     * Switches the selection of one card of the current file.
     */
    fun importCard(cardPrototypeId: Long) {
        val file = currentFile()
        file.cardPrototypes = file.cardPrototypes.map {
            if (it.id == cardPrototypeId) it.copy(isSelected = !it.isSelected) else it
        }
    }

    /**
     * Selects all cards of the current file.
     */
    fun reset() {
        val file = currentFile()
        file.cardPrototypes = file.cardPrototypes.map { it.copy(isSelected = true) }
    }

    /**
     * Unselects all cards of the current file.
     */
    fun pause() {
        val file = currentFile()
        file.cardPrototypes = file.cardPrototypes.map { it.copy(isSelected = false) }
    }

    /**
     * Selects only the cards that the existing deck does not hold yet (same question and answer).
     */
    fun stop() {
        val file = currentFile()
        val deck = (file.deckWhereToAdd as? DeckHolder)?.deck ?: return
        file.cardPrototypes = file.cardPrototypes.map { prototype ->
            val isNew = deck.cards.none { it.question == prototype.question && it.answer == prototype.answer }
            prototype.copy(isSelected = isNew)
        }
    }

    fun setCharset(charset: Charset) {
        val file = currentFile()
        file.charset = charset
        file.parse()
        cardDefaults.lastUsedEncodingName = charset.name()
    }

    fun setFormat(format: ImportFormat) {
        val file = currentFile()
        file.format = format
        file.parse()
        when (format.extension) {
            ImportFormat.CSV_EXTENSION -> cardDefaults.lastUsedFormatForCsv = format
            ImportFormat.TSV_EXTENSION -> cardDefaults.lastUsedFormatForTsv = format
            ImportFormat.TXT_EXTENSION -> cardDefaults.lastUsedFormatForTxt = format
        }
    }

    fun setDeckWhereToAdd(deck: AbstractDeck, file: SelriVanFile = currentFile()) {
        file.deckWhereToAdd = deck
    }

    fun removeFile(file: SelriVanFile) {
        val files = state.files - file
        state.currentFileIndex = state.currentFileIndex.coerceAtMost((files.size - 1).coerceAtLeast(0))
        state.files = files
    }

    /**
     * Adds the selected cards of the file to its deck: a new deck is added to the global state, an
     * existing one gets the cards at its end. Returns the deck.
     */
    fun import(file: SelriVanFile): Deck {
        val cards = file.cardPrototypes.filter { it.isSelected }
            .map { Card(generateId(), it.question, it.answer) }
        return when (val deck = file.deckWhereToAdd) {
            is NamedDeck -> {
                val newDeck = Deck(generateId(), deck.deckName, cards.asReadOnly())
                globalState.decks = (globalState.decks + newDeck).asReadOnly()
                newDeck
            }
            is DeckHolder -> {
                val existingDeck = globalState.decks.find { it.id == deck.deck.id } ?: deck.deck
                existingDeck.cards = (existingDeck.cards + cards).asReadOnly()
                existingDeck
            }
            else -> error("Unknown implementation of AbstractDeck")
        }
    }
}
