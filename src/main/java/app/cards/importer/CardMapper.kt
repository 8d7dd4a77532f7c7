/*
 * Converts between stored FileFormat rows and ImportFormat values in both directions.
 * toImportFormat rebuilds an Apache Commons CSV format from each column, and toFileFormat reads
 * the same options back out of a CsvParser's format. Single characters are stored as strings and
 * header lists as encoded string arrays. Both directions therefore have to use the same
 * LocaleCodec string-array codec.
 */
package app.cards.importer

import app.db.FileFormat
import app.db.LocaleCodec
import org.apache.commons.csv.CSVFormat

/**
 * Maps stored file formats (FileFormatDb rows) to import formats. Stored formats are the user's
 * custom CSV formats, so they are never predefined.
 */
object CardMapper {
    fun toImportFormat(fileFormat: FileFormat): ImportFormat = with(fileFormat) {
        // Quote, escape and comment columns go through single(), which throws unless the string
        // has exactly one character. A null column passes null to the builder.
        val csvFormat = CSVFormat.Builder.create()
            .setDelimiter(delimiter)
            .setTrailingDelimiter(trailingDelimiter)
            .setQuote(quoteCharacter?.single())
            .setQuoteMode(quoteMode)
            .setEscape(escapeCharacter?.single())
            .setNullString(nullString)
            .setIgnoreSurroundingSpaces(ignoreSurroundingSpaces)
            .setTrim(trim)
            .setIgnoreEmptyLines(ignoreEmptyLines)
            .setRecordSeparator(recordSeparator)
            .setCommentMarker(commentMarker?.single())
            .setSkipHeaderRecord(skipHeaderRecord)
            .setIgnoreHeaderCase(ignoreHeaderCase)
            .setAllowDuplicateHeaderNames(allowDuplicateHeaderNames)
            .setAllowMissingColumnNames(allowMissingColumnNames)
            .setAutoFlush(autoFlush)
        // Header and header comments are set only when their column is non-null. A header stored
        // as an encoded array of, say, two names is decoded and spread into two vararg arguments.
        header?.let { csvFormat.setHeader(*LocaleCodec.stringArrayCodec().decode(it)) }
        headerComments?.let { csvFormat.setHeaderComments(*LocaleCodec.stringArrayCodec().decode(it)) }
        // The parser wraps the built format, so the import reads the file with exactly the stored
        // options.
        ImportFormat(id, name, extension, CsvParser(csvFormat.build()), false)
    }
}

/**
 * The row for a custom format; its parser is a CsvParser, stored option by option as in
 * CsvFormatChangeHandler.
 */
fun ImportFormat.toFileFormat(): FileFormat {
    // The cast throws ClassCastException when the parser is not a CsvParser, so only formats that
    // hold a CsvParser may be passed.
    val csvFormat = (parser as CsvParser).toCsvFormat()
    // Char options become one-character strings through toString(), so toImportFormat's single()
    // can read them back.
    return FileFormat(
        id = id,
        name = name,
        extension = extension,
        delimiter = csvFormat.delimiterString,
        trailingDelimiter = csvFormat.trailingDelimiter,
        quoteCharacter = csvFormat.quoteCharacter?.toString(),
        quoteMode = csvFormat.quoteMode,
        escapeCharacter = csvFormat.escapeCharacter?.toString(),
        nullString = csvFormat.nullString,
        ignoreSurroundingSpaces = csvFormat.ignoreSurroundingSpaces,
        trim = csvFormat.trim,
        ignoreEmptyLines = csvFormat.ignoreEmptyLines,
        recordSeparator = csvFormat.recordSeparator,
        commentMarker = csvFormat.commentMarker?.toString(),
        skipHeaderRecord = csvFormat.skipHeaderRecord,
        header = csvFormat.header?.let { LocaleCodec.stringArrayCodec().encode(it) },
        ignoreHeaderCase = csvFormat.ignoreHeaderCase,
        allowDuplicateHeaderNames = csvFormat.allowDuplicateHeaderNames,
        allowMissingColumnNames = csvFormat.allowMissingColumnNames,
        headerComments = csvFormat.headerComments?.let { LocaleCodec.stringArrayCodec().encode(it) },
        autoFlush = csvFormat.autoFlush
    )
}
