package app.cards.importer

import app.cards.AbstractDeck
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import java.nio.charset.Charset

/**
 * One file being imported: its bytes, the charset and format they are read with, the cards and
 * errors the format's parser found, and the deck the cards go to.
 */
class SelriVanFile(
    val id: Long,
    val fileName: String,
    val content: ByteArray,
    charset: Charset,
    format: ImportFormat,
    deckWhereToAdd: AbstractDeck,
    cardPrototypes: List<CardPrototype>,
    errors: List<Parser.ParseError>
) : FlowMaker<SelriVanFile>() {
    var charset by initially(charset)
    var format by initially(format)
    var deckWhereToAdd by initially(deckWhereToAdd)
    var cardPrototypes by initially(cardPrototypes)
    var errors by initially(errors)

    fun text(): String = String(content, charset)

    /**
     * Reads the text again with the current charset and format.
     */
    fun parse() {
        val result = format.parser.parse(text())
        cardPrototypes = result.cardPrototypes
        errors = result.errors
    }
}
