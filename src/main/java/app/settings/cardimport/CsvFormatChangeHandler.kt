/*
 * Writes edits of a stored import file format to its database row. `handle` takes only
 * single-value changes and drops any whose id has no row yet, which is why formats must first be
 * inserted (as `SelriVanChangeHandler` does for added custom formats). Name and extension changes
 * update one column each. A parser change is turned into a CSV format and written as every column
 * in one update.
 */
package app.settings.cardimport

import app.AppDatabase
import app.db.LocaleCodec
import app.pronunciation.sync.EventHandler
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.ValueChange
import app.cards.importer.CsvParser
import app.cards.importer.ImportFormat

class CsvFormatChangeHandler(database: AppDatabase) : EventHandler {
	/**
	 * Both the existence check and all the updates go through this query object.
	 */
	private val cardDao = database.fileFormatQueries

	override fun handle(change: Change) {
		if (change !is ValueChange<*>) {
			return
		}
		val id = change.id
		// A change for an id with no row is dropped, not inserted.
		if (!cardDao.existsById(id).executeAsOne()) {
			return
		}
		val property = change.property
		// Properties other than the three below are ignored; each cast throws if the value has a
		// different type.
		when (property) {
			ImportFormat::name -> cardDao.updateName(change.value as String, id)
			ImportFormat::extension -> cardDao.updateExtension(change.value as String, id)
			ImportFormat::parser -> {
				val parser = change.value as CsvParser
				// The parser itself is not stored, only the settings of the CSV format derived
				// from it.
				val csvFormat = parser.toCsvFormat()
				// Single characters are stored as one-character strings, and optional ones as
				// null. The header and header comments arrays are encoded into one string each.
				cardDao.update(
					delimiter = csvFormat.delimiter.toString(),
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
					headerComments =
					csvFormat.headerComments?.let { LocaleCodec.stringArrayCodec().encode(it) },
					autoFlush = csvFormat.autoFlush,
					id = id,
				)
			}
		}
	}
}
