/*
 * Keeps an observable EditorState that holds one field per CSVFormat builder option, and a format
 * whose name and parser apply() keeps up to date. EditorState.of reads the fields from the
 * format's current CsvParser, and newFormat makes the format to edit from an existing one. Each
 * apply call changes one field, then rebuilds a CSVFormat from all of the fields through
 * toCsvFormat. It either swaps in a new CsvParser and clears errorMessage, or keeps the old parser
 * and stores the exception's message. Name changes skip the rebuild, because the name is not part
 * of the CSVFormat.
 */
package com.sydarex.temly.domain.interactor.selrivan

import app.belterex.CsvOption
import app.cards.importer.CardDefaults
import app.cards.importer.CsvParser
import app.cards.importer.ImportFormat
import app.cards.schedule.CardUtils.generateId
import app.diff.plus
import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.QuoteMode

/**
 * Edits a custom CSV format option by option. Every option that gives a valid CSV format is
 * written into the format's parser at once; an invalid combination only shows its error message.
 * The name is written into the format only when it is neither empty nor taken by another custom
 * format.
 */
class BelteRexEditor(
    val state: EditorState,
    private val messaging: CardDefaults
) {

    /**
     * Each var is a FlowMaker property, so screens can observe it; format is the ImportFormat
     * being edited, and only apply writes to it.
     */
    class EditorState(
        val format: ImportFormat,
        formatName: String,
        errorMessage: String?,
        delimiter: Char?,
        trailingDelimiter: Boolean,
        quoteCharacter: Char?,
        quoteMode: QuoteMode?,
        escapeCharacter: Char?,
        nullString: String?,
        ignoreSurroundingSpaces: Boolean,
        trim: Boolean,
        ignoreEmptyLines: Boolean,
        recordSeparator: String?,
        commentMarker: Char?,
        skipHeaderRecord: Boolean,
        header: Array<String>?,
        ignoreHeaderCase: Boolean,
        allowDuplicateHeaderNames: Boolean,
        allowMissingColumnNames: Boolean,
        headerComments: Array<String>?,
        autoFlush: Boolean
    ) : FlowMaker<EditorState>() {
        /**
         * Holds the typed name even when it is rejected, while format.name keeps the last accepted
         * one.
         */
        var formatName by initially(formatName)
        /**
         * Null while the fields last built a valid CSVFormat.
         */
        var errorMessage by initially(errorMessage)
        /**
         * Null makes toCsvFormat throw, so the format keeps its old parser until a delimiter is
         * set.
         */
        var delimiter by initially(delimiter)
        var trailingDelimiter by initially(trailingDelimiter)
        var quoteCharacter by initially(quoteCharacter)
        var quoteMode by initially(quoteMode)
        var escapeCharacter by initially(escapeCharacter)
        var nullString by initially(nullString)
        var ignoreSurroundingSpaces by initially(ignoreSurroundingSpaces)
        var trim by initially(trim)
        var ignoreEmptyLines by initially(ignoreEmptyLines)
        var recordSeparator by initially(recordSeparator)
        var commentMarker by initially(commentMarker)
        var skipHeaderRecord by initially(skipHeaderRecord)
        var header by initially(header)
        var ignoreHeaderCase by initially(ignoreHeaderCase)
        var allowDuplicateHeaderNames by initially(allowDuplicateHeaderNames)
        var allowMissingColumnNames by initially(allowMissingColumnNames)
        var headerComments by initially(headerComments)
        var autoFlush by initially(autoFlush)

        companion object {
            /**
             * The editor state of a format with a CSV parser, its options read from the parser's
             * CSVFormat.
             */
            fun of(format: ImportFormat): EditorState {
                // The as cast requires a CsvParser; any other parser makes of() fail with a
                // ClassCastException.
                val csv = (format.parser as CsvParser).toCsvFormat()
                // singleOrNull maps a delimiter longer than one character to null, e.g. "::"
                // becomes null, so the next apply reports the empty-delimiter error.
                return EditorState(
                    format, format.name, null, csv.delimiterString.singleOrNull(),
                    csv.trailingDelimiter, csv.quoteCharacter, csv.quoteMode, csv.escapeCharacter,
                    csv.nullString, csv.ignoreSurroundingSpaces, csv.trim, csv.ignoreEmptyLines,
                    csv.recordSeparator, csv.commentMarker, csv.skipHeaderRecord, csv.header,
                    csv.ignoreHeaderCase, csv.allowDuplicateHeaderNames, csv.allowMissingColumnNames,
                    csv.headerComments, csv.autoFlush
                )
            }
        }
    }

    companion object {
        /**
         * A new custom format with the CSV options of the given format (the default ones for a
         * format without a CSV parser), named after it, added to the custom formats.
         */
        fun newFormat(from: ImportFormat, cardDefaults: CardDefaults): ImportFormat {
            // A format whose parser is not a CsvParser starts from CSVFormat.DEFAULT.
            val csvFormat = (from.parser as? CsvParser)?.toCsvFormat() ?: CSVFormat.DEFAULT
            val names = cardDefaults.customFileFormats.map { it.name }
            // Takes the lowest free suffix, not the highest plus one: from "Tabs" with only "Tabs
            // (2)" taken, the name is "Tabs (1)".
            val name = generateSequence(1) { it + 1 }.map { "${from.name} ($it)" }.first { it !in names }
            val format = ImportFormat(generateId(), name, ImportFormat.CSV_EXTENSION, CsvParser(csvFormat), false)
            // The new format is appended by assigning a new list to customFileFormats.
            cardDefaults.customFileFormats = cardDefaults.customFileFormats + format
            return format
        }
    }

    fun apply(option: CsvOption) {
        with(state) {
            when (option) {
                is CsvOption.FormatNameOption -> {
                    formatName = option.formatName
                    // Skips the edited format's own id, so setting the current name again counts
                    // as free.
                    val isTaken = messaging.customFileFormats
                        .any { it.id != format.id && it.name == option.formatName }
                    if (option.formatName.isNotEmpty() && !isTaken) format.name = option.formatName
                    // Returns before the rebuild, so a name change never touches the parser or
                    // errorMessage.
                    return
                }
                is CsvOption.DelimiterOption -> delimiter = option.delimiter
                is CsvOption.TrailingDelimiterOption -> trailingDelimiter = option.trailingDelimiter
                is CsvOption.QuoteCharOption -> quoteCharacter = option.quoteCharacter
                // Enabling quoting always uses the double quote, whatever character was set
                // before.
                CsvOption.EnableQuotingOption -> quoteCharacter = '"'
                CsvOption.UnquotedOption -> quoteCharacter = null
                is CsvOption.QuoteModeOption -> quoteMode = option.quoteMode
                is CsvOption.EscapeCharOption -> escapeCharacter = option.escapeCharacter
                CsvOption.NoEscapeOption -> escapeCharacter = null
                is CsvOption.NullStringOption -> nullString = option.nullString
                is CsvOption.IgnoreSurroundingSpacesOption ->
                    ignoreSurroundingSpaces = option.ignoreSurroundingSpaces
                // There is no separate leading or trailing setting; both options turn on
                // ignoreSurroundingSpaces.
                CsvOption.IgnoreLeadingSpacesOption, CsvOption.IgnoreTrailingSpacesOption ->
                    ignoreSurroundingSpaces = true
                is CsvOption.TrimOption -> trim = option.trim
                is CsvOption.IgnoreEmptyLinesOption -> ignoreEmptyLines = option.ignoreEmptyLines
                CsvOption.AllowEmptyLinesOption -> ignoreEmptyLines = false
                is CsvOption.RecordSeparatorOption -> recordSeparator = option.recordSeparator
                is CsvOption.CommentMarkerOption -> commentMarker = option.commentMarker
                is CsvOption.SkipHeaderRecordOption -> skipHeaderRecord = option.skipHeaderRecord
                is CsvOption.HeaderColumnOption ->
                    header = header.withEntry(option.position, option.columnName)
                // Keeps an existing header or sets an empty array, so toCsvFormat passes a header
                // to the builder.
                CsvOption.HeaderProviderOption -> header = header ?: emptyArray()
                is CsvOption.HeaderCommentOption ->
                    headerComments = headerComments.withEntry(option.position, option.headerComment)
                // Same as the header: existing comments stay, and null becomes an empty array.
                CsvOption.PrintHeaderOption -> headerComments = headerComments ?: emptyArray()
                is CsvOption.IgnoreHeaderCaseOption -> ignoreHeaderCase = option.ignoreHeaderCase
                is CsvOption.AllowDuplicateHeadersOption ->
                    allowDuplicateHeaderNames = option.allowDuplicateHeaderNames
                is CsvOption.AllowMissingColumnsOption ->
                    allowMissingColumnNames = option.allowMissingColumnNames
                is CsvOption.AutoFlushOption -> autoFlush = option.autoFlush
            }
            // Runs after every option except the name. The builder's IllegalArgumentException,
            // such as the missing delimiter here or a rejected combination of characters, lands in
            // the catch; other exceptions propagate.
            try {
                // The parser is replaced only on success, so an invalid field never reaches the
                // format.
                format.parser = CsvParser(toCsvFormat())
                errorMessage = null
            } catch (e: IllegalArgumentException) {
                errorMessage = e.message
            }
        }
    }

    private fun EditorState.toCsvFormat(): CSVFormat {
        val builder = CSVFormat.Builder.create()
            .setDelimiter(delimiter ?: throw IllegalArgumentException("The delimiter cannot be empty"))
            .setTrailingDelimiter(trailingDelimiter)
            .setQuote(quoteCharacter)
            .setQuoteMode(quoteMode)
            .setEscape(escapeCharacter)
            .setNullString(nullString)
            .setIgnoreSurroundingSpaces(ignoreSurroundingSpaces)
            .setTrim(trim)
            .setIgnoreEmptyLines(ignoreEmptyLines)
            .setRecordSeparator(recordSeparator)
            .setCommentMarker(commentMarker)
            .setSkipHeaderRecord(skipHeaderRecord)
            .setIgnoreHeaderCase(ignoreHeaderCase)
            .setAllowDuplicateHeaderNames(allowDuplicateHeaderNames)
            .setAllowMissingColumnNames(allowMissingColumnNames)
            .setAutoFlush(autoFlush)
        // Null arrays leave the builder's defaults; only a non-null header or header comment list
        // is passed on, as varargs.
        header?.let { builder.setHeader(*it) }
        headerComments?.let { builder.setHeaderComments(*it) }
        return builder.build()
    }

    /**
     * Sets the entry at the position, or appends it when the position is just past the end. An
     * empty last entry is dropped.
     */
    private fun Array<String>?.withEntry(position: Int, text: String): Array<String> {
        // A null array counts as empty, so the first entry can be set on a format without a
        // header.
        val entries = this.orEmpty().toMutableList()
        // Any position at or past the end appends: with 2 entries, position 5 adds the text at
        // index 2.
        if (position < entries.size) entries[position] = text else entries.add(text)
        // Only the last entry is dropped when it is empty: ["a","b"] with position 1 and "" gives
        // ["a"], but ["a","b","c"] with position 1 and "" keeps ["a","","c"].
        if (entries.lastOrNull()?.isEmpty() == true) entries.removeAt(entries.lastIndex)
        return entries.toTypedArray()
    }
}
