/*
 * Turns a deck's cards into one string, either as "Q:/A:" text blocks or as two-column CSV records
 * in the format of the chosen CsvParser. It then writes that string to a stream, reporting success
 * as a boolean.
 */
package app.export

import app.cards.Deck
import app.cards.importer.CsvParser
import app.cards.importer.ImportFormat
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter
import java.io.IOException
import java.io.OutputStream

/**
 * Exports a deck to a CSV or Text format.
 */
class CardExporter {

    private fun toCsv(deck: Deck, format: CSVFormat): String {
        val out = StringBuilder()
        val printer = CSVPrinter(out, format)
        // Each card becomes one record, question first, then answer.
        deck.cards.forEach { card ->
            printer.printRecord(card.question, card.answer)
        }
        return out.toString()
    }

    private fun toText(deck: Deck): String {
        // Cards are separated by four newlines, which leaves three blank lines between blocks.
        return deck.cards.joinToString("\n\n\n\n") { "Q:\n${it.question}\nA:\n${it.answer}" }
    }

    /**
     * Takes a Deck and a format and writes the result to the given OutputStream.
     */
    fun export(deck: Deck, fileFormat: ImportFormat, outputStream: OutputStream): Boolean {
        // Every format other than qaText is cast to a CsvParser.
        val fileContent = when (fileFormat) {
            ImportFormat.qaText -> toText(deck)
            else -> toCsv(deck, (fileFormat.parser as CsvParser).format)
        }
        // An IOException gives false. The stream is closed by use in both cases.
        return try {
            outputStream.use {
                it.bufferedWriter().use { writer -> writer.write(fileContent) }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

}
