/*
 * Keeps the database in step with changes to the card import defaults. Changes to the custom
 * format collection delete and insert `fileFormatQueries` rows. Single-value changes are written
 * as strings under fixed keys in `valueQueries`. Other properties, and changes of an unexpected
 * kind, are ignored.
 */
package app.settings.cardimport

import app.AppDatabase
import app.pronunciation.sync.EventHandler
import app.cards.importer.toFileFormat
import app.diff.ChangeEvents.Change
import app.diff.ChangeEvents.Change.CollectionChange
import app.diff.ChangeEvents.Change.ValueChange
import app.cards.importer.CardDefaults
import app.cards.importer.ImportFormat

class SelriVanChangeHandler(private val database: AppDatabase) : EventHandler {
	override fun handle(change: Change) {
		when (change.property) {
			CardDefaults::customFileFormats -> {
				if (change !is CollectionChange<*>) {
					return
				}
				// Removals run before additions. A format that is both removed and added with the
				// same id is deleted and then inserted again, so its new contents are what remain.
				for (format in change.removed as Collection<ImportFormat>) {
					database.fileFormatQueries.delete(format.id)
				}
				for (format in change.added) {
					database.fileFormatQueries.insert((format as ImportFormat).toFileFormat())
				}
			}
			CardDefaults::lastUsedEncodingName -> {
				if (change !is ValueChange<*>) {
					return
				}
				// The encoding name is stored as given. The last used formats below store only the
				// format id as a string.
				database.valueQueries.insert(key = 17L, value = change.value as String)
			}
			CardDefaults::lastUsedFormatForTxt -> {
				if (change !is ValueChange<*>) {
					return
				}
				// A cast failure throws if the value is not an `ImportFormat`.
				database.valueQueries.insert(key = 18L, value = (change.value as ImportFormat).id.toString())
			}
			CardDefaults::lastUsedFormatForCsv -> {
				if (change !is ValueChange<*>) {
					return
				}
				database.valueQueries.insert(key = 19L, value = (change.value as ImportFormat).id.toString())
			}
			CardDefaults::lastUsedFormatForTsv -> {
				if (change !is ValueChange<*>) {
					return
				}
				database.valueQueries.insert(key = 20L, value = (change.value as ImportFormat).id.toString())
			}
		}
	}
}
