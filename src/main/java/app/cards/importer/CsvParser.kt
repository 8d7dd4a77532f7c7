package app.cards.importer

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

/**
 * Each record is one card: the first value is the question, the second the answer; further
 * values are ignored.
 */
data class CsvParser(val format: CSVFormat) : Parser {

    fun toCsvFormat(): CSVFormat = format

    override fun parse(text: String): Parser.ParseResult {
        val cardPrototypes = ArrayList<CardPrototype>()
        val errors = ArrayList<Parser.ParseError>()
        val parser = CSVParser.parse(text, format)
        val records = parser.iterator()
        while (true) {
            // Read before the next record, when the parser stands right after the previous one.
            val nextStart = lineStart(text, parser.currentLineNumber)
            val record = try {
                if (!records.hasNext()) break
                records.next()
            } catch (e: IllegalStateException) {
                // The iterator wraps the IOException of malformed text (e.g. an unclosed quote);
                // nothing after it can be read.
                var start = nextStart
                while (start < text.length && (text[start] == '\n' || text[start] == '\r')) start++
                errors.add(Parser.ParseError(e.cause?.message ?: "Malformed CSV", Parser.Location(start, text.length)))
                break
            }
            if (record.size() < 2) {
                val start = record.characterPosition.toInt()
                var end = lineStart(text, parser.currentLineNumber)
                // The last record without a line break leaves the parser on its own line.
                if (end <= start) end = text.length
                while (end > start && (text[end - 1] == '\n' || text[end - 1] == '\r')) end--
                errors.add(Parser.ParseError("A card needs a question and an answer", Parser.Location(start, end)))
            } else {
                cardPrototypes.add(CardPrototype(cardPrototypes.size.toLong(), record[0], record[1], true))
            }
        }
        return Parser.ParseResult(cardPrototypes, errors)
    }

    // Offset of the line with the given index; CR, LF and CRLF each end a line.
    private fun lineStart(text: String, line: Long): Int {
        if (line == 0L) return 0
        var count = 0L
        for (i in text.indices) {
            val c = text[i]
            if (c == '\n' || (c == '\r' && text.getOrNull(i + 1) != '\n')) {
                count++
                if (count == line) return i + 1
            }
        }
        return text.length
    }
}
